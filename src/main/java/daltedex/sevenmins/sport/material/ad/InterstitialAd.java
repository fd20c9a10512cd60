/*
 * Wraps one material id in one of two paths, chosen by the container. Without a container, load
 * asks the mediation AdManager for the ad and keeps the fetched InterstitialAds, which show then
 * displays. With a container, load puts a fresh MaterialViewCompat in it and lets the hades
 * manager draw the embedded material there. Either path reports through onLoaded to the
 * MaterialAdListener. destroy marks the place dead so late load results are ignored, and frees
 * whatever the path held.
 */
package daltedex.sevenmins.sport.material.ad;

import android.view.ViewGroup;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseTemplate;
import com.daltedex.business.func.hades.HadesManager;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.compat.MaterialViewCompat;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.InterstitialAds;
import com.mobutils.android.mediation.sdk.AdManager;
import com.mobutils.android.mediation.sdk.AdsSource;

import daltedex.sevenmins.sport.material.controller.IMaterialController;
import daltedex.sevenmins.sport.material.listener.MaterialAdListener;

/**
 * An ad place: full screen when made without a container, else the material drawn into the container,
 * in the given template if any.
 */
public class InterstitialAd implements IMaterialController {

    public interface Callback {
        void onAdClosed(InterstitialAd ad);
    }

    private final int materialId;
    private final ViewGroup container;
    private final BBaseTemplate template;
    private MaterialAdListener listener;
    private Callback callback;
    /**
     * Set only by the full-screen path; embeddedMaterial is set only by the container path.
     */
    private InterstitialAds interstitialAds;
    private IEmbeddedMaterial embeddedMaterial;
    private boolean destroyed;

    public InterstitialAd(int materialId, ViewGroup container, BBaseTemplate template) {
        this.materialId = materialId;
        this.container = container;
        this.template = template;
    }

    @Override
    public void setAdListener(MaterialAdListener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void load() {
        if (container == null) {
            // a material place: the mediation SDK serves it under the material id
            AdManager.getInstance().requestAd(bbase.app(), materialId, new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    interstitialAds = AdManager.getInstance().fetchInterstitialAds(bbase.app(), materialId);
                    // A fetch that finishes after destroy is freed at once, and onLoaded then
                    // drops the result.
                    if (destroyed && interstitialAds != null) {
                        interstitialAds.destroy();
                        interstitialAds = null;
                    }
                    // A finished request with no fetchable ad counts as a failure.
                    onLoaded(interstitialAds != null);
                }

                @Override
                public void onFailed() {
                    onLoaded(false);
                }
            });
        } else {
            MaterialViewCompat view = new MaterialViewCompat(container.getContext());
            // Earlier children are cleared, so the container holds only the new view.
            container.removeAllViews();
            container.addView(view);
            bbase.hades().showEmbeddedUseTemplate(materialId, view, template, null, new HadesManager.OnEmbeddedMaterialFetchCallback() {
                @Override
                public void onSuccess(IEmbeddedMaterial material) {
                    embeddedMaterial = material;
                    onLoaded(true);
                }

                @Override
                public void onFailed() {
                    onLoaded(false);
                }
            });
        }
    }

    /**
     * Shows a loaded full-screen ad; the callback hears when it closes. Without one, nothing shows.
     */
    public void show() {
        // An embedded place never has interstitialAds, so show does nothing for it; expired ads
        // are skipped too.
        if (destroyed || interstitialAds == null || interstitialAds.isExpired()) {
            return;
        }
        // The close listener is set on each show and reads callback when the ad closes, so a
        // callback cleared by destroy is not called.
        interstitialAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
            @Override
            public void onAdsClose() {
                if (callback != null) {
                    callback.onAdClosed(InterstitialAd.this);
                }
            }
        });
        interstitialAds.showAsInterstitial();
    }

    @Override
    public void destroy() {
        // Set first, so any load result still in flight is ignored by onLoaded.
        destroyed = true;
        listener = null;
        callback = null;
        if (interstitialAds != null) {
            interstitialAds.destroy();
            interstitialAds = null;
        }
        if (embeddedMaterial != null) {
            bbase.hades().destroy(embeddedMaterial);
            embeddedMaterial = null;
        }
        // Hades finish runs for the material id on both paths.
        bbase.hades().finish(materialId);
    }

    private void onLoaded(boolean success) {
        // Results after destroy, or with no listener, are dropped and not kept for a listener set
        // later.
        if (destroyed || listener == null) {
            return;
        }
        if (success) {
            listener.onAdSuccess(materialId);
        } else {
            listener.onAdFailed(materialId);
        }
    }
}
