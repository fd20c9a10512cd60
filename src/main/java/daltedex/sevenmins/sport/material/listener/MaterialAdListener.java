package daltedex.sevenmins.sport.material.listener;

/**
 * Told whether an ad place got an ad.
 */
public interface MaterialAdListener {

    void onAdSuccess(int materialId);

    void onAdFailed(int materialId);
}
