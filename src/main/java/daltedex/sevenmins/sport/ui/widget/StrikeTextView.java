/*
 * A TextView that draws its text with a strike-through line; every constructor applies the flag
 * after the superclass has finished setting up.
 */
package daltedex.sevenmins.sport.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeTextView extends TextView {
    public StrikeTextView(Context context) {
        super(context);
        applyStrikeThrough();
    }

    public StrikeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStrikeThrough();
    }

    public StrikeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStrikeThrough();
    }

    private void applyStrikeThrough(){
        // setFlags replaces all paint flags with just anti-aliasing and strike-through, so other
        // flags set on this paint earlier are cleared.
        getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
