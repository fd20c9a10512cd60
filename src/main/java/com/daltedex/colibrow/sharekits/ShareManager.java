/*
 * Coordinates sharing from one Activity across four providers: a Facebook provider,
 * InstagramShare, NoopShare and TwitterShare. The constructor asks for storage permissions,
 * creates the providers with a reference back to this manager, and collects them in a list. The
 * setters walk that list to push title, URL, description, image path and token to every provider.
 * performAction maps an integer code to one provider call, and providers report results back
 * through notifyListener to the registered RegionListener. One lazily created CallbackManager is
 * shared, so the Facebook dialogs and login register against the same instance.
 */
package com.daltedex.colibrow.sharekits;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.daltedex.colibrow.sharekits.listener.RegionListener;
import com.daltedex.colibrow.sharekits.providers.ShareProvider;
import com.daltedex.colibrow.sharekits.providers.facebook.FacebookShareProvider;
import com.daltedex.colibrow.sharekits.instagram.InstagramShare;
import com.daltedex.colibrow.sharekits.noop.NoopShare;
import com.daltedex.colibrow.sharekits.twitter.TwitterShare;
import com.facebook.CallbackManager;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public class ShareManager {
    private RegionListener shareListener;
    private ArrayList<ShareProvider> providers;
    private FacebookShareProvider facebookProvider;
    private NoopShare systemProvider;
    private TwitterShare moreProvider;
    private InstagramShare textProvider;
    /**
     * Defaults read from resources in loadProviderResources. The setters below leave these fields
     * unchanged and only forward values to the providers.
     */
    private String title = "";
    private String description = "";
    private Activity activity;
    private CallbackManager callbackManager;
    private volatile static ShareManager sInstance = null;

    public ShareManager(Activity activity) {
        WeakReference weak = new WeakReference<>(activity);
        this.activity = (Activity) weak.get();
        initialize();
    }

    /**
     * Order matters: the providers must exist before registerProviders adds them to the list.
     * Otherwise the list would hold nulls and every setter loop would fail on its first element.
     */
    private void initialize() {
        requestStoragePermissions();
        loadProviderResources();
        registerProviders();
    }

    private void registerProviders() {
        providers = new ArrayList<>();
        providers.add(facebookProvider);
        providers.add(textProvider);
        providers.add(systemProvider);
        providers.add(moreProvider);
    }

    private void loadProviderResources() {
        facebookProvider = new FacebookShareProvider(activity, this);
        textProvider = new InstagramShare(activity, this);
        systemProvider = new NoopShare(activity, this);
        moreProvider = new TwitterShare(activity, this);
        title = activity.getString(R.string.share_default_title);
        description = activity.getString(R.string.share_default_description);
    }

    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous and its result is not checked here, so the providers
                // are created whether or not access is granted. 1 is the request code the Activity
                // receives in its result callback.
                ActivityCompat.requestPermissions(activity, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        1
                );
            }
        }

    }

    public CallbackManager getCallbackManager() {
        // Created on first use and then reused, so every callback registered through it is fed by
        // the same instance.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void performAction(int action) {
        // Codes: 0 Facebook link share, 1 Twitter, 2 Instagram, 3 NoopShare share, 4 Facebook
        // login, 5 Facebook app invite; any other value does nothing.
        switch (action) {
            case 0:
                this.facebookProvider.share();
                break;
            case 1:
                this.moreProvider.shareToTwitter();
                break;
            case 2:
                this.textProvider.shareToInstagram();
                break;
            case 3:
                this.systemProvider.share();
                break;
            case 4:
                this.facebookProvider.login();
                break;
            case 5:
                this.facebookProvider.shareInvite();
                break;
            default:
                break;
        }
    }


    public void setShareListener(RegionListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setTitle(String title) {
        // Pushes the same value to all four providers, while the invite setters below reach only
        // the Facebook provider.
        for (ShareProvider provider : this.providers) {
            provider.setTitle(title);
        }
    }

    public void setUrl(URL URL) {
        for (ShareProvider provider : this.providers) {
            provider.setUrl(URL);
        }
    }

    public void notifyListener(int status) {
        // Status codes come from the providers. The Facebook provider sends 100, 101 or 102 before
        // it opens its share dialog, and 200 to 202 for invite results. With no listener set, the
        // status is dropped.
        if (shareListener != null) {
            shareListener.onRegionChanged(status);
        }

    }

    public void setDescription(String description) {
        for (ShareProvider provider : this.providers) {
            provider.setDescription(description);
        }
    }

    public void setImagePath(String path) {
        for (ShareProvider provider : this.providers) {
            provider.setImagePath(path);
        }
    }

    public void setToken(String token) {
        for (ShareProvider provider : this.providers) {
            provider.setToken(token);
        }
    }

    public void setInviteAppLinkUrl(String url) {
        this.facebookProvider.setInviteAppLinkUrl(url);
    }

    public void setInvitePreviewImageUrl(String previewImage) {
        this.facebookProvider.setInvitePreviewImageUrl(previewImage);
    }
}
