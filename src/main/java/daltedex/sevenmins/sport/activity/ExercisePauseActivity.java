/*
 * Shows a pause screen for a running exercise and sends the user back to it. initViews fills the
 * name and percent from the launching intent's extras and wires the resume button. onCreate then
 * loads a native ad if the remote switch allows it, and registers a receiver that closes the
 * screen on "CLOSE_BROADCAST". Leaving by the resume button or by Back first broadcasts a resume
 * action and then finishes with a slide animation.
 */
package daltedex.sevenmins.sport.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.mobutils.android.mediation.core.AdTemplate;
import com.mobutils.android.mediation.core.AdView;
import com.mobutils.android.mediation.core.Ads;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;

public class ExercisePauseActivity extends BaseActivity {

    private ImageView resumeButton;
    private TextView exerciseNameView;
    private TextView exercisePercentView;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers the case
     * where registration never ran.
     */
    private CloseReceiver closeReceiver;
    /**
     * Built lazily by loadNativeAd and reused by the delayed re-check after a click; onDestroy
     * sets it back to null.
     */
    private AdsManager.OnCheckAdCanLoadCallBack adCallback;
    private AdView adContainer;

    /**
     * Loads a native ad into adContainer from entry 2 of the "others" ad list. It must run after
     * initViews, because the callback uses adContainer and that method assigns it.
     * The callback is built only once, so the delayed re-check after a click reuses the same
     * instance.
     */
    private void loadNativeAd() {
        AccountConfig.ADBean bean = bbase.account().getAds().getOthers().get(2);
        final int davinciId = bean.getDavinciId();
        String name = bbase.ads().findAdById(davinciId).getSourceName();
        // The page view is recorded under the ad source's name before it is known whether the ad
        // can load at all.
        bbase.ads().bbaseAdPV(name);

        if (adCallback == null) {
            adCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    // Any exception from rendering the ad is caught and printed, so a failed ad
                    // does not take the pause screen down.
                    try {
                        bbase.ads().showAdByNativeUseTemplate(davinciId, adContainer, AdTemplate.full_v2, new Ads.OnAdsClickListener() {
                            @Override
                            public void onAdsClick() {
                                try {
                                    bbase.usage().record(UsageConst.AD_CLICK(bbase.ads().findAdById(davinciId).getSourceName()), AbTestHelper.getAbtestName());
                                    // check again shortly after a click so a new ad can be loaded
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bbase.ads().checkAdCanLoad(adCallback);
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A token failure or an error is ignored, so adContainer simply stays as the
                // layout defined it.
                @Override
                public void OnTokenFail() {

                }

                @Override
                public void OnError() {

                }
            };
        }

        // Showing happens only in OnSuccess, so this call is what starts the template render.
        bbase.ads().checkAdCanLoad(adCallback);
    }

    private void initViews() {
        exerciseNameView = (TextView) findViewById(R.id.exercise_name);
        exercisePercentView = (TextView) findViewById(R.id.exercise_percent);

        String exerciseName = getIntent().getStringExtra("EXERCISE_NAME");
        String exercisePercent = getIntent().getStringExtra("EXERCISE_PERCENT");
        int exerciseProgress = getIntent().getExtras().getInt("EXERCISE_PROGRESS");
        int[] section = getIntent().getIntArrayExtra("EXERCISE_SECTION");
        resumeButton = (ImageView) findViewById(R.id.btnResume);
        exerciseNameView.setText(exerciseName);
        exercisePercentView.setText(exercisePercent);
        // The resume click records usage, broadcasts resume and finishes; finish is overridden, so
        // the screen also slides out.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Play_Go_on_Click", AbTestHelper.getAbtestName());
                sendResumeNotification();
                finish();
            }
        });

        // Assigned last, but before onCreate calls loadNativeAd, whose callback draws into it.
        adContainer = (AdView) findViewById(R.id.ad_container);
    }

    private void registerCloseReceiver() {
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_BROADCAST");
        registerReceiver(closeReceiver, filter);
    }

    /**
     * Both the resume button and Back call this, so every way out of the screen tells listeners of
     * this action to resume with type "resume".
     */
    private void sendResumeNotification() {
        Intent intent = new Intent();
        intent.setAction("action_button_resume_notification");
        intent.putExtra("NOTIFICATION_TYPE", "resume");
        sendBroadcast(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise_pause;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.FULL_PAGE;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back broadcasts resume as well, so leaving this way continues the exercise just like the
        // resume button.
        sendResumeNotification();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The ad is loaded only when the remote switch "seven_pause_program" is on; otherwise
        // adContainer is never filled.
        if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_pause_program")){
            loadNativeAd();
        }
        // Registered after the views exist, so a close broadcast that arrives can safely finish
        // the screen.
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        adCallback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the pause screen when another part of the app sends "CLOSE_BROADCAST"; the action
     * check matches the filter used at registration.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if (str.equals("CLOSE_BROADCAST")) {
                finish();
            }
        }
    }
}
