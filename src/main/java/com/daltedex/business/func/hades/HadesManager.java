/*
 * Wraps the ads manager's load check and the mediation SDK's native ad cache for material places.
 * checkCanLoad forwards each result from bbase.ads() unchanged. showEmbeddedUseTemplate takes the
 * first cached native ad for a material id, wraps it in an AdView with the chosen template and
 * places it in the caller's view. hasCache, finish and destroy pass straight through to the SDK or
 * to the material.
 */
package com.daltedex.business.func.hades;

import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.api.OnMaterialClickListener;
import com.mobutils.android.mediation.compat.MaterialViewCompat;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.AdView;
import com.mobutils.android.mediation.core.NativeAds;
import com.mobutils.android.mediation.sdk.AdManager;

import java.util.List;

/**
 * Material (embedded ad) places: the same load checks as the ads module, then a native ad drawn
 * into the place's view with a template.
 */
public class HadesManager {

    public interface OnCheckCanLoadCallBack {
        void OnSuccess();

        void OnTokenFail();

        void OnError();
    }

    public interface OnEmbeddedMaterialFetchCallback {
        void onSuccess(IEmbeddedMaterial material);

        void onFailed();
    }

    public void checkCanLoad(final OnCheckCanLoadCallBack callBack) {
        // Needs bbase.ads() to have been set. callBack must be non-null, because each result is
        // forwarded to it without a check.
        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                callBack.OnSuccess();
            }

            @Override
            public void OnTokenFail() {
                callBack.OnTokenFail();
            }

            @Override
            public void OnError() {
                callBack.OnError();
            }
        });
    }

    public void showEmbeddedUseTemplate(int materialId, MaterialViewCompat view, BBaseTemplate template,
                                        final OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback callback) {
        // A null or empty result calls onFailed and leaves the view unchanged; otherwise only the
        // first ad in the list is shown.
        List<NativeAds> ads = AdManager.getInstance().fetchNativeAd(bbase.app(), materialId);
        if (ads == null || ads.isEmpty()) {
            callback.onFailed();
            return;
        }
        NativeAds ad = ads.get(0);
        // The click listener is optional; with none given, clicks are ignored.
        ad.setOnAdsClickListener(new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                if (clickListener != null) {
                    clickListener.onMaterialClick();
                }
            }
        });
        AdView adView = new AdView(view.getContext());
        // A null template passes null to the AdView.
        adView.setAd(ad, template == null ? null : template.adTemplate);
        // The view's old content is removed first, so it holds only this ad.
        view.removeAllViews();
        view.addView(adView);
        // The native ad is returned as the material, so the caller can later pass it to destroy.
        callback.onSuccess(ad);
    }

    public boolean hasCache(int materialId) {
        return AdManager.getInstance().hasCache(materialId);
    }

    public void destroy(IEmbeddedMaterial material) {
        if (material != null) {
            material.destroy();
        }
    }

    public void finish(int materialId) {
        AdManager.getInstance().finishRequest(materialId);
    }
}
