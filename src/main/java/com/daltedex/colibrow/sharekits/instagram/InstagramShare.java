/*
 * Sends the image at the inherited imagePath to the Instagram app as a content URI in an
 * ACTION_SEND intent. init is empty, so no setup is needed before sharing.
 */
package com.daltedex.colibrow.sharekits.instagram;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.daltedex.colibrow.sharekits.R;
import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.providers.ShareProvider;

import java.io.File;

public class InstagramShare extends ShareProvider{


    @Override
    public void init() {

    }

    public InstagramShare(Activity activity, ShareManager shareManager) {
        super(activity, shareManager);
    }

    public void shareToInstagram() {

        try {
            File file = new File(imagePath);

            // The authority must match a FileProvider declared in the manifest. For a file outside
            // its paths, getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "com.daltedex.colibrow.sharekits.abs.auth", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Pinning the package makes startActivity throw ActivityNotFoundException when
            // Instagram is absent, and the catch then shows a long toast.
            intent.setPackage("com.instagram.android");
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.application_is_not_found), Toast.LENGTH_LONG).show();
        }

    }


}
