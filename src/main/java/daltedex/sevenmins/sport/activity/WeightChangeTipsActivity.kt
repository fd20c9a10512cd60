/*
 * Shows a brief tip with the weight change passed in the intent and closes itself after two
 * seconds. start stores the change under "WEIGHT_CHANGE" and opens with sheet-style animations;
 * onCreate formats and colours the value, logs it and schedules the close on handler, which
 * onDestroy clears.
 */
package daltedex.sevenmins.sport.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat

import com.daltedex.business.bbase

import daltedex.sevenmins.sport.R
import kotlinx.android.synthetic.main.activity_weight_change_dialog.*

class WeightChangeTipsActivity : SMBaseActivity() {

    private lateinit var handler: Handler

    override fun getLayoutId() = R.layout.activity_weight_change_dialog

    override fun getStatusBarMode() = StatusBarMode.TRANSPARENT_STATUS


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra or intent gives 0.
        val change = intent?.getFloatExtra("WEIGHT_CHANGE", 0f)?: 0f
        // Rounds to one decimal: 1.26 becomes 12.6, then 13, then 1.3; -0.04 becomes -0.4, then 0,
        // then 0.0.
        val valueInt = Math.round(change * 10)
        val value = valueInt/10f
        // Only positives get a plus sign; negatives already print their minus.
        value_text.text = if(value > 0) "+$value" else value.toString()
        // The colour and text branch test the raw change, so 0.04 shows "0.0" in the gain colour
        // while exactly 0 takes the loss branch.
        if(change > 0) {
            value_text.setTextColor(resources.getColor(R.color.weight_add))
            // The sentence uses the unrounded absolute change, not the one-decimal value shown
            // above.
            content.text = String.format(getString(R.string.weight_change_more_text), Math.abs(change))
        }else{
            value_text.setTextColor(resources.getColor(R.color.weight_less))
            content.text = String.format(getString(R.string.weight_change_less_text), Math.abs(change))
        }
        handler = Handler()
        handler.postDelayed({
            finishAfterTransitionIfNeeded()
        },2000)
        bbase.usage().record("WEIGHT_CHANGE_TIPS_PV",
            mutableMapOf<String, Any>("change" to change))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending close so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    // The empty body ignores the back key, so the screen closes only through the timer.
    override fun onBackPressed() {
    }

    companion object {
        private val TAG = WeightChangeTipsActivity::class.java.simpleName
        fun start(context: Context, weightChange : Float){
            val option = ActivityOptionsCompat.makeCustomAnimation(
                context,R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out)
            val intent = Intent(context, WeightChangeTipsActivity::class.java).also {
                it.putExtra("WEIGHT_CHANGE", weightChange)
            }
            ActivityCompat.startActivity(context,
                intent,
                option.toBundle())
        }
    }

}
