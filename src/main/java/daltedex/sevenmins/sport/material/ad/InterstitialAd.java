package daltedex.sevenmins.sport.material.ad;

import android.view.ViewGroup;

import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.hades.BBaseTemplate;
import com.daltedex.business.func.hades.HadesManager;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.compat.MaterialViewCompat;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.BannerAds;
import com.mobutils.android.mediation.core.InterstitialAds;

import daltedex.sevenmins.sport.material.controller.IMaterialController;
import daltedex.sevenmins.sport.material.listener.MaterialAdListener;

/**
 * An ad place: full screen when made without a container, else a banner drawn into the container,
 * or a native ad in the given template.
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
    private InterstitialAds interstitialAds;
    private Ads shownAds;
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
            bbase.ads().fetchInterstitialAdByNet(materialId, new AdsManager.OnInterstitialAdFetchCallback() {
                @Override
                public void onSuccess(InterstitialAds ad) {
                    interstitialAds = ad;
                    onLoaded(true);
                }

                @Override
                public void onFailed() {
                    onLoaded(false);
                }
            });
        } else if (template != null) {
            MaterialViewCompat view = new MaterialViewCompat(container.getContext());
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
        } else {
            bbase.ads().showAdByBanner(materialId, container, null, new AdsManager.OnBannerAdFetchCallback() {
                @Override
                public void onSuccess(BannerAds ad) {
                    shownAds = ad;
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
        if (destroyed || interstitialAds == null || interstitialAds.isExpired()) {
            return;
        }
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
        destroyed = true;
        listener = null;
        callback = null;
        if (interstitialAds != null) {
            interstitialAds.destroy();
            interstitialAds = null;
        }
        if (shownAds != null) {
            shownAds.destroy();
            shownAds = null;
        }
        if (embeddedMaterial != null) {
            bbase.hades().destroy(embeddedMaterial);
            embeddedMaterial = null;
        }
        bbase.ads().finishRequest(materialId);
    }

    private void onLoaded(boolean success) {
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
