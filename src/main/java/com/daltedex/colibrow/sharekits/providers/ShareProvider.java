/*
 * Base class holding the content each provider shares, filled in through ShareManager's setters.
 * The constructor stores the activity and manager and then calls the subclass's init, so init can
 * use both. init runs before the subclass's own field initializers, which would overwrite anything
 * init sets.
 */
package com.daltedex.colibrow.sharekits.providers;

import android.app.Activity;

import com.daltedex.colibrow.sharekits.ShareManager;

import java.net.URL;

public abstract class ShareProvider {

    protected String title;
    protected URL url;
    protected String description;
    protected String imagePath;
    protected String token;
    protected Activity activity;
    protected ShareManager shareManager;

    public ShareProvider(Activity activity, ShareManager manager) {
        this.activity = activity;
        this.shareManager = manager;
        init();
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setUrl(URL URL) {
        this.url = URL;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public abstract void init();

}
