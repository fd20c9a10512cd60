/*
 * Opens a tweet composer prefilled with the inherited description, url and the image at imagePath.
 * The image is exposed through the same FileProvider authority that InstagramShare uses. init is
 * empty.
 */
package com.daltedex.colibrow.sharekits.twitter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.providers.ShareProvider;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;

public  class TwitterShare extends ShareProvider{


    @Override
    public void init() {

    }

    public TwitterShare(Activity activity, ShareManager shareManager) {
        super(activity, shareManager);
    }


    public  void shareToTwitter() {

        File file = new File(imagePath);

        // Nothing is caught here, so exceptions from getUriForFile or the composer reach the
        // caller.
        Uri uri = FileProvider.getUriForFile(activity, "com.daltedex.colibrow.sharekits.abs.auth", file);
        TweetComposer.Builder builder
                = new TweetComposer.Builder(activity);
               builder.text(description)
                .image(uri)
                .url(url)
                .show();


    }


}
