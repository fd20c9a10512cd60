/*
 * Opens an email chooser, built on the given context, that is addressed to the fixed feedback
 * address.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;

import com.daltedex.business.utils.EmailChooser;

public class FeedbackMailer {

    public static void showFeedbackEmail(Context context) {
        String feedbackEmail = "feedback@mail.example";
        new EmailChooser(context)
                .show(feedbackEmail);
    }

}
