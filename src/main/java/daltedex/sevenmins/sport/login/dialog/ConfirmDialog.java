/*
 * A two-button dialog with a fixed layout. The constructor finds the title, message and both
 * answer views once, and each setter writes straight to one of them. Colours are resolved from
 * resource ids against the dialog's context.
 */
package daltedex.sevenmins.sport.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

/**
 * A question with two answers; the message, answers, their colours and actions are set by the caller.
 */
public class ConfirmDialog extends Dialog {

    /**
     * The views are found in the constructor, so any setter works before the dialog is shown.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeView;
    private final TextView positiveView;

    public ConfirmDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tv_confirm_title);
        messageView = findViewById(R.id.tv_confirm_message);
        negativeView = findViewById(R.id.tv_confirm_negative);
        positiveView = findViewById(R.id.tv_confirm_positive);
    }

    /**
     * An empty title hides the title row.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The negative answer takes a string, while the positive answer takes a string resource id.
     */
    public void setNegativeText(String text) {
        negativeView.setText(text);
    }

    public void setPositiveText(@StringRes int resId) {
        positiveView.setText(resId);
    }

    public void setNegativeColor(@ColorRes int colorRes) {
        negativeView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setPositiveColor(@ColorRes int colorRes) {
        positiveView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setNegativeTypeface(Typeface typeface) {
        negativeView.setTypeface(typeface);
    }

    public void setPositiveTypeface(Typeface typeface) {
        positiveView.setTypeface(typeface);
    }

    /**
     * The listener runs alone: these clicks do not dismiss the dialog unless the listener does it.
     */
    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }
}
