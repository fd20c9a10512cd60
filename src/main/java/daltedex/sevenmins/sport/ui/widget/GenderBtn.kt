/*
 * A ConstraintLayout that shows one gender choice as a label, an icon and a selection indicator,
 * and restyles them when selected. The constructor reads the gender once from the GenderBtn
 * styleable: 0 gives the male text and icons, and any other value gives the female ones.
 * setSelected then switches the icon, indicator visibility, background ring and text color between
 * two looks, keyed off that stored value.
 */
package daltedex.sevenmins.sport.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import daltedex.sevenmins.sport.R

class GenderBtn : ConstraintLayout {

    constructor(context: Context):this(context, null)

    constructor(context: Context, attrs: android.util.AttributeSet?):this(context, attrs, 0)

    /**
     * 0 means male and any other value female; it is set only in the constructor.
     */
    private var gender = 0

    constructor(context: Context, attrs: android.util.AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr) {

        // Must run before the findViewById calls, since the child views come from this layout.
        inflate(context, R.layout.layout_gender_btn, this)

        val typedA = context.theme.obtainStyledAttributes(attrs, R.styleable.GenderBtn, 0, 0)

        try {
            // Reads index 0 of the styleable, defaulting to 0 (male) when the attribute is absent.
            gender = typedA.getInteger(0, 0)
        } finally {
            // Recycled in finally so the TypedArray is released even if the read throws.
            typedA.recycle()
        }

        findViewById<TextView>(R.id.genderTv)!!.setText(if(gender == 0)R.string.male else R.string.female)
        findViewById<ImageView>(R.id.genderIg)!!.setImageResource(if(gender == 0)R.drawable.male_unselected else R.drawable.female_unselected)
        setBackgroundResource(R.drawable.grey_oval_ring_bg_r6)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) {
            findViewById<ImageView>(R.id.genderIg)!!.setImageResource(if(gender == 0)R.drawable.male_selected else R.drawable.female_selected)
            findViewById<ImageView>(R.id.selectedIndicatorIg)!!.visibility = View.VISIBLE
            setBackgroundResource(R.drawable.oval_ring_bg_r6)
            findViewById<TextView>(R.id.genderTv)!!.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            // Restores the same unselected look the constructor sets up.
            findViewById<ImageView>(R.id.genderIg)!!.setImageResource(if(gender == 0)R.drawable.male_unselected else R.drawable.female_unselected)
            findViewById<ImageView>(R.id.selectedIndicatorIg)!!.visibility = View.GONE
            setBackgroundResource(R.drawable.grey_oval_ring_bg_r6)
            findViewById<TextView>(R.id.genderTv)!!.setTextColor(Color.parseColor("#1a1a1a"))
        }
    }

}
