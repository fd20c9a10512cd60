/*
 * A TextView whose typeface is always the DIN Alternate Bold font loaded from the app's assets.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DINAlternateBoldTextView extends TextView {
    public DINAlternateBoldTextView(Context context) {
        super(context);
    }

    public DINAlternateBoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DINAlternateBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Always applies the DIN Alternate Bold font, ignoring the given typeface
    @Override
    public void setTypeface(Typeface tf) {
        // The Typeface is rebuilt from the asset file on each call and the argument is not used,
        // so even a null typeface ends up as this font.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DINAlternate-Bold.otf"));
    }
}
