/*
 * Shows a star-rating dialog built from the rate_stars string array, records each show and each
 * pick with bbase's usage tracker, and routes the pick. The optional rate listener hears the rate
 * first; then a rate of GOOD_RATE or more opens the store, and anything lower opens the feedback
 * email chooser. The short title is read when the dialog is built, so it must be set before
 * showRateDialog, while the rate listener is read only when the user picks.
 */
package com.daltedex.business.func.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.presentation.ui.CustomAlertDialog;
import com.daltedex.business.utils.EmailChooser;

/**
 * The rate-us dialog: the user picks 1 to 5 stars. Four or five stars open the app's store page,
 * fewer open the feedback mail chooser.
 */
public class RateManger {
    /**
     * Lowest rate that goes to the store; with five entries only the first two positions (5 and 4
     * stars) reach it.
     */
    public static final int GOOD_RATE = 4;

    /**
     * Told the picked rate, from 1 up to the array length, before the store or mail chooser opens.
     */
    public interface onRateClickListener {
        void onRateClick(int rate);
    }

    private String mShortTitle;
    private onRateClickListener mRateClickListener;
    private DialogInterface.OnCancelListener mCancelListener;

    public void setShortTitle(String shortTitle) {
        mShortTitle = shortTitle;
    }

    public void setOnRateClickListener(onRateClickListener listener) {
        mRateClickListener = listener;
    }

    /**
     * Also applies to a dialog already showing: the listener is looked up when the user cancels.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    public void showRateDialog(final Activity activity, final String feedbackEmail) {
        final String[] stars = activity.getResources().getStringArray(R.array.rate_stars);
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        // rate_title takes the short title as its format argument.
        builder.setCustomTitle(activity.getString(R.string.rate_title, mShortTitle), activity.getString(R.string.rate_subtitle));
        builder.setCustomListView(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, stars),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list runs from five stars down to one.
                        int rate = stars.length - position;
                        // Dismiss first, so the dialog is gone whichever activity opens next.
                        builder.dismiss();
                        bbase.usage().record("/RATE/CLICK", rate);
                        if (mRateClickListener != null) {
                            mRateClickListener.onRateClick(rate);
                        }
                        // Example with five entries: position 1 gives 5 - 1 = 4, which reaches
                        // GOOD_RATE and opens the store; position 2 gives 3 and opens the mail
                        // chooser.
                        if (rate >= GOOD_RATE) {
                            openStore(activity);
                        } else {
                            new EmailChooser(activity).show(feedbackEmail);
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCancelListener != null) {
                    mCancelListener.onCancel(dialog);
                }
            }
        });
        builder.show();
        // Recorded once per call, whether the user later picks, cancels or does nothing.
        bbase.usage().record("/RATE/SHOW", true);
    }

    private void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market: scheme opens the store app directly; when no activity handles it, the
            // ActivityNotFoundException switches to the store's web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
