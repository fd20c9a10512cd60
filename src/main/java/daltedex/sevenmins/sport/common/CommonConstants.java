package daltedex.sevenmins.sport.common;

import daltedex.sevenmins.sport.material.FnMaterial;

/**
 * Material ids of the ad places that pages name directly; read from the account's ad config
 * when first used.
 */
public class CommonConstants {

    /** The native ad card in the home workout list. */
    public static final int WORKOUT_AD_PLACE = FnMaterial.SEVEN_WORKOUT_0.getMaterialId();

    /** The banner of the course pages. */
    public static final int MATERIAL_ID = FnMaterial.SEVEN_ALL_BANNER.getMaterialId();

    /** The full-screen ad shown when leaving the step report. */
    public static final int POPUP_BACK_INTERSTITIAL_SOURCE = FnMaterial.ABS_POPUP_BACK_INTERSTITIAL.getMaterialId();
}
