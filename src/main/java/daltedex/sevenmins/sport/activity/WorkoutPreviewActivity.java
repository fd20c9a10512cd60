/*
 * Shows the preview for one workout program or challenge day, passed in the serialized
 * "CURRENT_PROGRAM" extra. The preview has a header (challenge stage and day, or the program
 * banner), the exercise list, kcal and exercise count, and an optional banner ad. The Go button
 * opens ProgramPlayActivity with the same model. The back key and both back buttons go through
 * showQuitDialog, which may offer a ReminderDialog to snooze before exitPage. A
 * "close_beginning_broadcast" broadcast finishes the screen from outside.
 */
package daltedex.sevenmins.sport.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.business.utils.SharePreUtils;
import com.mobutils.android.mediation.core.Ads;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.ExerciseAdapter;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.ui.ReminderDialog;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.util.Date;

public class WorkoutPreviewActivity extends BaseActivity {
    private RelativeLayout programDisplayLayout;
    private RelativeLayout challengeLayout;
    private TextView stageTitleView;
    private ImageView backButton;
    private ImageView challengeBackButton;

    private TextView titleView2;
    private TextView timeView;
    private TextView kcalView;
    private TextView exerciseCountView;
    private RecyclerView exerciseRecyclerView;
    private LinearLayout goLayout;
    private ProgressDialog loadingDialog;
    /**
     * Public, and reset to false on every onResume.
     */
    public boolean resumeHandled;
    /**
     * Read from the BACK_TO_MAINACTIVITY extra; it decides whether exitPage reopens MainActivity
     * or only finishes.
     */
    private boolean backToMain = false;

    private FrameLayout adContainer;
    private boolean isChallenge = false;
    public String programId;
    /**
     * Read from POSITION_OF_WEEK with a default of -1; it is forwarded to ProgramPlayActivity only
     * for challenges.
     */
    private int weekPosition;
    /**
     * When true at onResume, it is cleared and play starts with loaded_ad false; onCreate resets
     * it.
     */
    private boolean pendingStart = false;

    private AbstractModels program;
    private Ads.OnAdsClickListener adClickListener;
    private AdsManager.OnCheckAdCanLoadCallBack adLoadCallback;

    private CloseBeginningReceiver closeReceiver;

    /**
     * Turns a zero-based day index into a one-based stage and day, passed as strings to the two
     * placeholders of stage_and_day. For example, 9 gives stage 9/7+1 = 2 and day 9%7+1 = 3.
     */
    private String formatStageDay(int daysToTri) {
        String stage = String.format(getResources().getString(R.string.stage_and_day), daysToTri / 7 + 1 + "", daysToTri % 7 + 1 + "");
        return stage;
    }

    /**
     * An anonymous Handler bound to the main looper: message 291 only hides the loading dialog,
     * and 292 also starts play as a non-click start.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    // 显示页面
                    dismissLoading();
                    break;

                case 292:

                    dismissLoading();
                    startProgramPlay(false);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Called by the Go button with true, and by the handler or onResume with false; the flag
     * becomes the loaded_ad extra. This activity is not finished, so it stays beneath the player.
     */
    private void startProgramPlay(boolean isClick) {
        cancelNotification();
        if (isChallenge) {
            bbase.usage().record(UsageCommon.Challenge_Go_Click(programId), AbTestHelper.getAbtestName());
        } else {
            bbase.usage().record("Program_Go_Click", AbTestHelper.getAbtestName());
        }

        // Stores the start time before launching, so the player screen can read it.
        SharePreUtils.getInstance(this).putLong("PROGRAM_START_TIME", System.currentTimeMillis());
        Intent intent = new Intent(this, ProgramPlayActivity.class);
        intent.putExtra("CURRENT_PROGRAM", program);
        bbase.loge("kkk1", program.get_id());
        // If ProgramPlayActivity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loaded_ad", isClick);
        if (isChallenge) {
            intent.putExtra("challenge_position_of_week", weekPosition);
        }


        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    /**
     * Paired with unregisterReceiver in onDestroy. It is registered before the null check on
     * program, so the early-exit path is still covered.
     */
    private void registerCloseReceiver() {
        closeReceiver = new CloseBeginningReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_beginning_broadcast");
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Uses entry 3 of the account's "others" ad list. Emptying the container first keeps a reload
     * after an ad click from stacking banners. The callback is built once and reused, and only
     * OnSuccess shows a banner; errors and token failures leave the container empty.
     */
    private void loadBannerAd() {
        if (adContainer != null) adContainer.removeAllViews();
        int adId = ((AccountConfig.ADBean) bbase.account().getAds().getOthers()
                .get(3))
                .getDavinciId();
        bbase.ads().bbaseAdPV(bbase.ads().findAdById(adId).getSourceName());
        if (adLoadCallback == null) {
            adLoadCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    try {
                        bbase.ads().showAdByBanner(
                                adId, adContainer, adClickListener, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnError() {

                }

                @Override
                public void OnTokenFail() {

                }


            };
        }
        bbase.ads().checkAdCanLoad(adLoadCallback);
    }

    private void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and drops the screens
        // above it, rather than creating a new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Decides how to leave. If the PROGRAM_NAME flag for this program is set, it is cleared and
     * the page exits without a dialog. If WorkoutStats reports no reminder for the program, the
     * page exits too. Only when a reminder exists is the ReminderDialog shown.
     */
    private void showQuitDialog() {

        boolean isActive = SharePreUtils.getInstance().getBooleanValue("PROGRAM_NAME", program.get_id(), false);

        boolean hasReminder = WorkoutStats.hasReminder(program.get_id());
        bbase.loge("eeeee", hasReminder + program.get_id());

        SMDataHelper.getInstance().getDb().query(SMReminder.class);
        if (isActive) {

            // Clearing the flag means the dialog is skipped just once per time it is set.
            SharePreUtils.getInstance().setBooleanValue("PROGRAM_NAME", program.get_id(), false);
            exitPage();
            return;
        }
        if (!hasReminder) {
            exitPage();
            return;
        }

        bbase.usage().record("Dialog_Preview_Show", AbTestHelper.getAbtestName());
        final ReminderDialog dialog = new ReminderDialog(this, "DIALOG_TYPE_PROGRAM");
        dialog.setQuitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitPage();
                bbase.usage().record("Dialog_Preview_Quit_Click", AbTestHelper.getAbtestName());
            }
        });
        // Snooze picks the alarm title by matching "classic" or "hiit" in the program id, with
        // tabata for anything else, then schedules the alarm and exits.
        dialog.setSnoozeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    bbase.usage().record("Dialog_Preview_Snooze_Click", AbTestHelper.getAbtestName());
                    dialog.dismiss();
                    String gmEventName = "";
                    if (program.get_id().contains("classic")) {
                        gmEventName = getResources().getString(R.string.programe_name_classic_seven_day_challenge);
                    } else if (program.get_id().contains("hiit")) {
                        gmEventName = getResources().getString(R.string.programe_name_hiit_seven_day_challenge);
                    } else {
                        gmEventName = getResources().getString(R.string.programe_name_tabata_seven_day_challenge);
                    }
                    // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the value fits an
                    // int; two snoozes within the same second get the same request id.
                    int requestId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
                    AlarmScheduler.schedule(WorkoutPreviewActivity.this, gmEventName, requestId, program.get_id(), "_Pre");
                    exitPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Close only dismisses the dialog and leaves the user on the preview.
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Dialog_Preview_Close_Click", AbTestHelper.getAbtestName());
                dialog.dismiss();
            }
        });
        // The back-key release is only logged; returning false leaves the dialog's default back
        // handling in place.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    bbase.usage().record("Dialog_Preview_Back_Click", AbTestHelper.getAbtestName());
                }
                return false;
            }
        });

        dialog.show();
    }

    private void exitPage() {
        if (backToMain) {
            openMainActivity();

        } else {
            finish();
        }
    }

    /**
     * Clears the posted notification with this id before a workout starts.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(3721);
    }

    /**
     * Any exception thrown while dismissing the dialog is ignored.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Gated by the remote switch "seven_track_banner"; called at the end of onCreate and again
     * after each banner click to reload it.
     */
    private void maybeShowBannerAd() {
        if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_track_banner")) {
            loadBannerAd();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise_beginning;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.MAIN_PAGE;
    }

    /**
     * Every exit path (exitPage, openMainActivity, the close broadcast) goes through here and gets
     * the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A missing program leads to exitPage before any view is looked up, and onDestroy only touches
     * fields that are safe in that state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingStart = false;
        registerCloseReceiver();
        if (getIntent() != null) {
            backToMain = getIntent().getBooleanExtra("BACK_TO_MAINACTIVITY", false);
            weekPosition = getIntent().getIntExtra("POSITION_OF_WEEK", -1);
        }
        program = (AbstractModels) getIntent().getSerializableExtra("CURRENT_PROGRAM");
        if (program == null) {
            exitPage();
            return;
        }

        isChallenge = program.isChallenge();

        programDisplayLayout = findViewById(R.id.program_display);

        stageTitleView = findViewById(R.id.stage_title);
        challengeLayout = findViewById(R.id.challenge);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.preview_loading_message));

        if (isChallenge) {
            programDisplayLayout.setVisibility(View.GONE);
            challengeLayout.setVisibility(View.VISIBLE);
            // The challenge header uses the model's own current position, not the POSITION_OF_WEEK
            // extra.
            int positionOfWeek = ((ChallengeModel) program).getCurPos();
            String currentStageAndDay = formatStageDay(positionOfWeek);
            stageTitleView.setText(currentStageAndDay);
        } else {
            programDisplayLayout.setVisibility(View.VISIBLE);
            challengeLayout.setVisibility(View.GONE);

        }

        timeView = findViewById(R.id.program_time);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner height is a fixed fraction of the screen width; for example, 1080 px wide
        // gives (int)(402.84) = 402 px.
        int height = (int) (dm.widthPixels * 0.373f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, height);
        programDisplayLayout.setLayoutParams(layoutParams);

        titleView2 = findViewById(R.id.program_title);
        kcalView = findViewById(R.id.program_kcal);
        backButton = findViewById(R.id.btn_back);
        exerciseCountView = findViewById(R.id.exercise_count);
        exerciseRecyclerView = findViewById(R.id.exercise_recyclerview);
        exerciseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        goLayout = findViewById(R.id.btn_go);
        adContainer = findViewById(R.id.ad_container);
        challengeBackButton = findViewById(R.id.challenge_back);
        ExerciseAdapter adapter = new ExerciseAdapter(this, program.getAction());
        LinearLayout footerLayout = new LinearLayout(this);
        // A 30 px spacer footer so the last exercise row is not flush with the bottom of the list.
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
        adapter.addFooterView(footerLayout);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable decorationDrawable = getResources().getDrawable(R.drawable.item_decoration_drawable);
        dividerItemDecoration.setDrawable(decorationDrawable);
        exerciseRecyclerView.addItemDecoration(dividerItemDecoration);
        exerciseRecyclerView.setAdapter(adapter);


        // Stored before the click listeners are set up, because they and onResume build usage
        // event names from it.
        programId = program.get_id();
        goLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgramPlay(true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChallenge) {
                    bbase.usage().record(UsageCommon.Challenge_Page_Back_Click(programId), AbTestHelper.getAbtestName());
                } else {
                    bbase.usage().record("Program_Back_Click", AbTestHelper.getAbtestName());
                }
                // Skips the dialog when the activity is already finishing, so no dialog is shown
                // on a closing window.
                if (!getActivity().isFinishing()) {
                    showQuitDialog();
                }
            }
        });

        challengeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record(UsageCommon.Challenge_Back_Click(programId), AbTestHelper.getAbtestName());
                if (!getActivity().isFinishing()) {
                    showQuitDialog();
                }
            }
        });
        // If the name lookup fails, the title stays empty rather than crashing the screen.
        String programTitle = "";
        try {
            programTitle = SMDataHelper.getSMName(programId, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeView.setText("7");
        titleView2.setText(programTitle);
        kcalView.setText(program.getKcal() + "");
        exerciseCountView.setText(program.getAction().size() + "");

        // A click records the event under the source name of ad entry 3, then reloads the banner
        // through the same remote switch.
        adClickListener = new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                try {
                    AccountConfig.ADBean adBean = (AccountConfig.ADBean) bbase.account().getAds().getOthers().get(3);
                    String sourceName = adBean.getSourceName();
                    bbase.usage().record(UsageConst.AD_CLICK(sourceName), AbTestHelper.getAbtestName());
                    maybeShowBannerAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        maybeShowBannerAd();
    }


    @Override
    protected void onDestroy() {
        // Only message 291 is removed; the receiver is unregistered, and the listeners are dropped
        // so ad callbacks do not hold on to this activity.
        super.onDestroy();
        messageHandler.removeMessages(291);

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        adClickListener = null;
        adLoadCallback = null;
    }

    /**
     * The back key opens showQuitDialog instead of closing the page. super.onKeyDown is never
     * called, so key tracking never starts and the framework does not follow up with
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!getActivity().isFinishing()) {
                showQuitDialog();
            }
            return false;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Page views are recorded separately for challenges (keyed by program id) and for programs,
     * then a pending start is run if one is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeHandled = false;
        if (isChallenge) {
            bbase.usage().record(UsageCommon.Challenge_Preview_PV(programId), AbTestHelper.getAbtestName());
            UsageCommon.cRecordByDay(UsageCommon.Challenge_Preview_UV(programId));
        } else {
            bbase.usage().record("Program_Activity_PV", AbTestHelper.getAbtestName());
            UsageCommon.cRecordByDay("Program_Activity_UV");
        }
        if (pendingStart) {
            pendingStart = false;
            startProgramPlay(false);
        }

    }

    /**
     * A non-static inner class so onReceive can finish this instance when
     * "close_beginning_broadcast" arrives.
     */
    class CloseBeginningReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
