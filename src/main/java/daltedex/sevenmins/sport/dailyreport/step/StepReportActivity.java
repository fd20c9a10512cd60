/*
 * Routed at /report/step, the activity hosts StepReportPopFragment in its single frame. Its close
 * action, and the back key while it is visible, both lead to finishWithAd. On creation it logs,
 * builds the back-interstitial ad material and starts loading it, unless ads are off or one is
 * already cached. On leaving, it shows that ad if ads are enabled and then finishes.
 */
package daltedex.sevenmins.sport.dailyreport.step;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.activity.SMBaseActivity;
import daltedex.sevenmins.sport.common.CommonConstants;
import daltedex.sevenmins.sport.material.FnMaterial;
import daltedex.sevenmins.sport.material.MaterialAdFactory;
import daltedex.sevenmins.sport.material.ad.InterstitialAd;
import daltedex.sevenmins.sport.refactoring.common.Analytics;

@Route(path = "/report/step")
public class StepReportActivity extends SMBaseActivity {

    private StepReportPopFragment popFragment;
    private InterstitialAd adMaterial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.record("walking_report_activity_prepare_show");
        // Created on every onCreate whether or not ads are enabled; requestAd alone decides
        // whether it loads.
        adMaterial = MaterialAdFactory.create(FnMaterial.ABS_POPUP_BACK_INTERSTITIAL.getMaterialId());
        showPopFragment();
        requestAd();
    }

    private void requestAd() {
        if (SMSettings.getInstance().shouldShowAds() && !bbase.hades().hasCache(CommonConstants.POPUP_BACK_INTERSTITIAL_SOURCE)) {
            adMaterial.load();
            Analytics.record("walking_report_ad_request");
        }
    }

    private void showPopFragment() {
        // The fragment and its close listener are built once per activity instance. The listener
        // skips finishWithAd once the activity is finishing, so a second close does not show the
        // ad again.
        if (popFragment == null) {
            popFragment = StepReportPopFragment.newInstance();
            popFragment.setListener(() -> {
                Analytics.record("walking_report_activity_close");
                if (!isFinishing()) {
                    finishWithAd();
                }
            });
        }
        // commitAllowingStateLoss lets the swap go through even after state was saved, at the cost
        // of the transaction not being restored.
        if (!popFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_common_single_frame, popFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * With ads off, the activity just finishes. Otherwise it logs the cache state, sets a callback
     * that opens /report/exist and destroys the ad, calls show, and finishes right away without
     * waiting for the callback.
     */
    private void finishWithAd() {
        Analytics.record("walking_report_ad_should_show");
        if (!SMSettings.getInstance().shouldShowAds()) {
            finish();
        } else {
            if (!bbase.hades().hasCache(CommonConstants.POPUP_BACK_INTERSTITIAL_SOURCE)) {
                Analytics.record("walking_report_ad_has_cache", false);
            } else {
                Analytics.record("walking_report_ad_has_cache", true);
            }
            adMaterial.setCallback(ad -> {
                ARouter.getInstance().build("/report/exist").navigation();
                adMaterial.destroy();
            });
            adMaterial.show();
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.abs_activity_dayli_report_window;
    }

    @Override
    protected StatusBarMode getStatusBarMode() {
        return StatusBarMode.TRANSPARENT_STATUS;
    }

    @Override
    protected void onDestroy() {
        // Detaches the fragment's close callback so a close arriving after destruction is not
        // forwarded to this activity.
        if (popFragment != null) {
            popFragment.clearListener();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back while the report is visible goes through the ad path instead of the default back
        // handling.
        if (isPopFragmentShowing()) {
            finishWithAd();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isPopFragmentShowing() {
        return popFragment != null && popFragment.isAdded() && !popFragment.isHidden();
    }
}
