/*
 * Checks the feedback mail flow under three package setups. With no app that answers a mailto
 * send-to intent, a toast shows the feedback address. With exactly one such app, a send intent
 * goes straight to it, and with two or more a chooser dialog opens. installMailApp registers a
 * mail app with the shadow package manager so that this lookup finds it.
 */
package com.daltedex.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.daltedex.business.base.BBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import daltedex.sevenmins.sport.utils.FeedbackMailer;

@RunWith(RobolectricTestRunner.class)
public class EmailChooserTest {

    /**
     * Registers an activity, named after the package plus ".Compose", that resolves ACTION_SENDTO
     * for the bare mailto URI. Each call adds one more match.
     */
    private static void installMailApp(BBaseActivity activity, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Compose";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), info);
    }

    @Test
    public void withoutMailAppTheAddressIsShown() {
        BBaseActivity activity = Robolectric.buildActivity(BBaseActivity.class).setup().get();
        FeedbackMailer.showFeedbackEmail(activity);
        assertEquals("No email app found. Please write to feedback@mail.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnlyMailAppGetsTheFeedbackMail() {
        BBaseActivity activity = Robolectric.buildActivity(BBaseActivity.class).setup().get();
        installMailApp(activity, "com.example.mail");
        FeedbackMailer.showFeedbackEmail(activity);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The mail is an ACTION_SEND intent even though the apps were found through ACTION_SENDTO,
        // and it is pinned to the single app's package.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.example.mail", mail.getPackage());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body carries a channel line among its details.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Channel: 010100"));
    }

    @Test
    public void severalMailAppsOpenTheChooser() {
        BBaseActivity activity = Robolectric.buildActivity(BBaseActivity.class).setup().get();
        installMailApp(activity, "com.example.mail");
        installMailApp(activity, "com.example.other");
        FeedbackMailer.showFeedbackEmail(activity);
        // Two matches give a dialog instead of a started activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
