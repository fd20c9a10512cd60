// Stand-in for the unavailable Twitter Kit tweet composer: hands the tweet to the Twitter app
// when it is installed, else opens the web tweet page.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Accepts null and repeated calls, and the last value wins. Twitter Kit's Builder throws
         * on a null text and on setting the text a second time.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            String body = text == null ? "" : text;
            if (url != null) {
                body = body.isEmpty() ? url.toString() : body + " " + url;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(TWITTER_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            PackageManager pm = context.getPackageManager();
            if (pm.queryIntentActivities(intent, 0).isEmpty()) {
                Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
                web.appendQueryParameter("text", text == null ? "" : text);
                if (url != null) {
                    web.appendQueryParameter("url", url.toString());
                }
                intent = new Intent(Intent.ACTION_VIEW, web.build());
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
