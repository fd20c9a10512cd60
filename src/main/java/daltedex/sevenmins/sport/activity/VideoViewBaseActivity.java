/*
 * Wraps the base context in LocaleContextWrapper before attaching it, for every activity that
 * extends this class.
 */
package daltedex.sevenmins.sport.activity;

import android.content.Context;

import daltedex.sevenmins.sport.utils.LocaleContextWrapper;

public abstract class VideoViewBaseActivity extends SMBaseActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new LocaleContextWrapper(newBase));
    }
}
