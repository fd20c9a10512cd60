/*
 * Prepares an empty PNG in the activity's files directory and a ShareManager with image, text and
 * link. It then drives performAction with the indexes the tests use: 2 for Instagram, 1 for
 * Twitter and 0 for Facebook. Instagram gets a content URI from the FileProvider, or a toast when
 * no activity can take the intent. Twitter falls back to the web composer with text and url query
 * parameters, and Facebook checks the network first.
 */
package com.daltedex.colibrow.sharekits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private Activity activity;
    private ShareManager shareKit;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first app data dir it saw; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Clearing the private static cache makes the next URI lookup read the provider roots
        // again.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getFilesDir(), "share.png");
        // Creates the file with zero bytes, since only its existence and path matter for the URI.
        new FileOutputStream(image).close();
        shareKit = new ShareManager(activity);
        shareKit.setImagePath(image.getAbsolutePath());
        shareKit.setDescription("Day 3 done");
        shareKit.setUrl(new URL("http://localhost/app"));
    }

    @Test
    public void instagramGetsTheImageThroughTheFileProvider() {
        shareKit.performAction(2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/png", sent.getType());
        // The URI uses the provider's authority and a files segment in front of the file name, not
        // the absolute path.
        assertEquals(Uri.parse("content://com.daltedex.colibrow.sharekits.abs.auth/files/share.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingInstagramIsToldToTheUser() {
        // With activity checking on, starting an intent that no activity resolves throws, and the
        // test expects the manager to show this toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        shareKit.performAction(2);
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTwitterAppTheWebComposerOpens() {
        // No Twitter app is registered, so the manager opens the web address.
        shareKit.performAction(1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        Uri page = sent.getData();
        assertEquals("twitter.com", page.getHost());
        assertEquals("Day 3 done", page.getQueryParameter("text"));
        assertEquals("http://localhost/app", page.getQueryParameter("url"));
    }

    @Test
    public void facebookShareNeedsTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shareKit.performAction(0);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
