package daltedex.sevenmins.sport.material;

import android.view.ViewGroup;

import com.daltedex.business.func.hades.BBaseTemplate;

import daltedex.sevenmins.sport.material.ad.InterstitialAd;

/**
 * Makes the ad place for a material id.
 */
public class MaterialAdFactory {

    /**
     * A full-screen ad.
     */
    public static InterstitialAd create(int materialId) {
        return new InterstitialAd(materialId, null, null);
    }

    /**
     * A banner drawn into the container.
     */
    public static InterstitialAd create(int materialId, ViewGroup container) {
        return new InterstitialAd(materialId, container, null);
    }

    /**
     * A native ad drawn into the container in the given template.
     */
    public static InterstitialAd createNative(int materialId, ViewGroup container, BBaseTemplate template) {
        return new InterstitialAd(materialId, container, template);
    }
}
