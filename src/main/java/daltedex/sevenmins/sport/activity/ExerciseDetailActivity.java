/*
 * Shows one exercise: its name, its description text, a looping video from the app's raw
 * resources, and a banner ad when a remote switch allows. start packs the action's fields into
 * intent extras. onCreate runs initViews, which binds views and reads those extras, before
 * setupVideo, which needs both videoView and videoName. Ads load through checkBannerAd at creation
 * and again after each ad click. onPause saves the playback position and onResume seeks back to
 * it.
 */
package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;
import com.mobutils.android.mediation.core.Ads;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.ui.AutoSizeVideoView;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;

public class ExerciseDetailActivity extends BaseActivity
{
    private TextView titleText;
    private TextView contentText;
    private AutoSizeVideoView videoView;
    /**
     * Raw resource name of the video, filled from EXERCISE_VIDEO in initViews.
     */
    private String videoName="";
    /**
     * Playback position in milliseconds, saved in onPause; it is 0 on the first resume.
     */
    private int savedPosition = 0;
    private FrameLayout adContainer;
    private Ads.OnAdsClickListener adClickListener;
    private AdsManager.OnCheckAdCanLoadCallBack adCheckCallback;

    /**
     * Opens the detail of the program's action at actionIndex through the extras read in initViews.
     */
    public static void start(Activity activity, boolean resume, FitExerciseExt program, int actionIndex,
                             int challengeIndex, String fromSource)
    {
        // EXERCISE_ID and EXERCISE_VIDEO both carry the action id, so the video's raw resource is
        // named after the action. Description lines are joined with "\n".
        FitCourseAction action = program.getActionAt(actionIndex);
        Intent intent = new Intent(activity, ExerciseDetailActivity.class);
        intent.putExtra("EXERCISE_NAME", action.getName());
        intent.putExtra("EXERCISE_DESC", TextUtils.join("\n", action.getDescriptionList()));
        intent.putExtra("EXERCISE_ID", action.getActionId());
        intent.putExtra("EXERCISE_VIDEO", action.getActionId());
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_exercise_doing;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    public void finish() {
        // Every close, including the back handler, uses the slide-right transition.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract params
        initViews();
        setupVideo();

        adClickListener = new Ads.OnAdsClickListener(){
            @Override
            public void onAdsClick()
            {
                try {
                    // The usage event is named after the source name of entry 3 in the account's
                    // other-ads list; any failure is only printed.
                    String packName = ((AccountConfig.ADBean) bbase.account().getAds().getOthers().get(3)).getSourceName();
                    bbase.usage().record(UsageConst.AD_CLICK(packName), AbTestHelper.getAbtestName());
                    // After a click the banner is reloaded, replacing the one that was clicked.
                    checkBannerAd();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        checkBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener and callback references when the activity is destroyed.
        adClickListener = null;
        adCheckCallback = null;
    }

    private void setupVideo()
    {
        String packName = getPackageName()+'/';
        String path = videoName;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Video height keeps a 600:1080 ratio to screen width, multiplying before dividing: 1080
        // px wide gives 600 px, and 720 gives 400.
        int frameHeight = displayMetrics.widthPixels * 600 /1080;

        LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(displayMetrics.widthPixels, frameHeight);
        videoView.setLayoutParams(frameParam);
        videoView.setVideoURI(Uri.parse("android.resource://"+packName+"raw/"+path));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set each time the player is prepared, so the clip repeats until the
                // activity pauses.
                mp.setLooping(true);
            }
        });
        videoView.start();
    }

    private void initViews()
    {
        adContainer = (FrameLayout)findViewById(R.id.detail_ad_container);

        // Replaces the base back handler so that Action_Back_Click is recorded first.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bbase.usage().record("Action_Back_Click", AbTestHelper.getAbtestName());
                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null && manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        finish();
                    }
                }
            });
        }

        titleText = (TextView) findViewById(R.id.descrip_title);
        videoView = (AutoSizeVideoView)findViewById(R.id.mPreviewVideo);
        contentText = (TextView)findViewById(R.id.descrip_content);

        Intent i = getIntent();
        String exerciseName = i.getStringExtra("EXERCISE_NAME");
        String exerciseDescription = i.getStringExtra("EXERCISE_DESC");
        String exerciseId = i.getStringExtra("EXERCISE_ID");

        // Both the page-view and the daily event are keyed by the exercise id.
        bbase.usage().record(UsageCommon.Action_Activity_PV(exerciseId), AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay(UsageCommon.Action_Activity_UV(exerciseId));

        //Set title
        videoName = i.getStringExtra("EXERCISE_VIDEO");
        // Missing extras show as empty text.
        titleText.setText((exerciseName == null) ? "" : exerciseName);
        contentText.setText((exerciseDescription == null) ? "" : exerciseDescription);
    }

    private void checkBannerAd()
    {
        // The banner loads only when the "seven_track_banner" remote switch is on; otherwise the
        // container is left as it is.
        boolean switchTrackBanner = RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_track_banner");
        if(switchTrackBanner) loadBannerAd();
    }

    private void loadBannerAd(){
        // Clearing the container first keeps reloads from stacking banners.
        if(adContainer != null) adContainer.removeAllViews();

        // Uses the same list entry as the click handler, so clicks and page views fall under one
        // ad source. The page view is recorded before it is known whether the ad can load.
        final int adId = ((AccountConfig.ADBean) bbase.account().getAds().getOthers().get(3)).getDavinciId();
        bbase.ads().bbaseAdPV(bbase.ads().findAdById(Integer.valueOf(adId)).getSourceName());

        // Created once and reused across reloads; errors and token failures do nothing.
        if (adCheckCallback == null) {
            adCheckCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnError() {
                }

                @Override
                public void OnTokenFail() {
                }

                @Override
                public void OnSuccess() {
                    try {
                        // Shows the banner in adContainer with adClickListener, so the next click
                        // triggers another reload.
                        bbase.ads().showAdByBanner(adId, adContainer, adClickListener, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        bbase.ads().checkAdCanLoad(adCheckCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position before pausing, so onResume continues where playback stopped.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);
        videoView.start();
    }
}
