/*
 * Shows a 28-day workout challenge with a progress bar, days left, four week rows and a start
 * button that opens WorkoutPreviewActivity for the next day. onCreate hides the shared loading
 * view and calls initData. initData picks the classic, HIIT or Tabata challenge list from the
 * program id, reads the position from WorkoutStats and rebuilds the views. A receiver registered
 * once reruns initData on each CHALLENGE_NEED_REFRESH broadcast, and onDestroy unregisters it. The
 * BACK_TO_MAINACTIVITY extra decides whether leaving reopens MainActivity or just finishes.
 */
package daltedex.sevenmins.sport.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.colibrow.sharekits.ShareManager;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.ui.ChallengeWeekAdapter;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.util.ArrayList;

public class ThirtyDaysActivity extends BaseActivity {
    private LinearLayout container;
    private ArrayList<ChallengeModel> challengeList;
    private LinearLayout progressFill;
    private TextView remainProgressText;
    private TextView dayLeftLabel;
    private TextView remainDayText;
    private LinearLayout startButton;
    /**
     * Value from WorkoutStats.getMaxCompletedChallengePos; the start button opens the entry after
     * it, wrapping to entry 0 when it is 27.
     */
    private int currentDayIndex;
    /**
     * 27 minus that same value, for example 4 when the position is 23.
     */
    private int remainingDays;
    private ShareManager shareKit;
    private AbstractModels currentProgram;
    private ScrollView scrollView;
    /**
     * Null until the first registration; it is both the guard against registering twice and the
     * check before unregistering in onDestroy.
     */
    private RefreshReceiver refreshReceiver;
    private ChallengeWeekAdapter week1Adapter;
    private ChallengeWeekAdapter week2Adapter;
    private ChallengeWeekAdapter week3Adapter;
    private ChallengeWeekAdapter week4Adapter;
    /**
     * True when launched with BACK_TO_MAINACTIVITY; then the program id comes from a string extra
     * instead of a serialized model.
     */
    private boolean backToMainActivity = false;
    private String programId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_days_program;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    private void initData() {
        if(getIntent() != null){
            backToMainActivity = getIntent().getBooleanExtra("BACK_TO_MAINACTIVITY", false);
        }
        if(backToMainActivity){
            programId = getIntent().getStringExtra("PROGRAM_ID");
            // The id picks the list by substring, tested in order classic, hiit, tabata, so an id
            // with more than one keyword takes the first; if none match, challengeList keeps its
            // earlier value.
            if (programId.contains("classic")) {
                challengeList = SMDataHelper.getInstance().getChallengeClassicDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_classic_seven_day_challenge));
            } else if (programId.contains("hiit")) {
                challengeList = SMDataHelper.getInstance().getChallengeHiitDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_hiit_seven_day_challenge));
            } else if (programId.contains("tabata")) {
                challengeList = SMDataHelper.getInstance().getChallengeTabataDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_tabata_seven_day_challenge));
            }

            // Both branches derive the same pair of numbers; for example, a position of 6 gives 21
            // days remaining.
            currentDayIndex = WorkoutStats.getMaxCompletedChallengePos(programId);
            remainingDays = 27 - WorkoutStats.getMaxCompletedChallengePos(programId);
        }else{
            currentProgram = (AbstractModels) getIntent().getSerializableExtra("CURRENT_PROGRAM");
            programId = currentProgram.get_id();
            if (currentProgram.get_id().contains("classic")) {
                challengeList = SMDataHelper.getInstance().getChallengeClassicDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_classic_seven_day_challenge));
            } else if (currentProgram.get_id().contains("hiit")) {
                challengeList = SMDataHelper.getInstance().getChallengeHiitDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_hiit_seven_day_challenge));
            } else if (currentProgram.get_id().contains("tabata")) {
                challengeList = SMDataHelper.getInstance().getChallengeTabataDatas();
                setToolbarTitle(getResources().getString(R.string.programe_name_tabata_seven_day_challenge));
            }

            currentDayIndex = WorkoutStats.getMaxCompletedChallengePos(currentProgram.get_id());
            remainingDays = 27 - WorkoutStats.getMaxCompletedChallengePos(currentProgram.get_id());
        }
        if(toolbar != null){
            // Toolbar back pops the whole fragment back stack if it has entries, and only when it
            // is empty does it leave through handleBackPress.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bbase.usage().record(UsageCommon.Challenge_Page_Back_Click(programId), AbTestHelper.getAbtestName());
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                          handleBackPress();
                    }
                }
            });
        }
        registerRefreshReceiver();
        container = findViewById(R.id.container);
        progressFill = findViewById(R.id.progress);
        startButton = findViewById(R.id.btn_start);

        shareKit = new ShareManager(this);
        shareKit.setInvitePreviewImageUrl("http://cdn.example/campaign/share.webp");
        shareKit.setInviteAppLinkUrl("https://fb.me/YOUR_APP_LINK_ID");

        // Captured per initData call, so after a refresh the newly set listener uses the refreshed
        // position.
        final int currentIndex = currentDayIndex;

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Challenge_Page_Start_Click", AbTestHelper.getAbtestName());
                boolean unlockDone = SharePreUtils.getInstance().getBoolean("UNLOCK_IS_DONE", false);
                ChallengeModel tempModel = null;

                // after the last day the challenge starts over from the first day
                if (currentIndex == 27) {
                    tempModel = challengeList.get(0);
                } else {
                    tempModel = challengeList.get(currentIndex + 1);
                }

                Intent intent = new Intent(ThirtyDaysActivity.this, WorkoutPreviewActivity.class);
                intent.putExtra("CURRENT_PROGRAM", tempModel);
                // Position within the week is (index + 1) mod 7, matching the opened entry's slot:
                // index 9 opens entry 10 at position 3, and index 27 wraps to entry 0 at position
                // 0.
                intent.putExtra("POSITION_OF_WEEK", (currentIndex + 1) % 7);
                startActivity(intent);
            }
        });

        remainProgressText = findViewById(R.id.remain_progress);
        dayLeftLabel = findViewById(R.id.day_left);
        remainDayText = findViewById(R.id.remain_day);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        // The integer division happens before the float conversion, so the percentage is
        // truncated: index 6 gives 700 / 28 = 25, index 9 gives 1000 / 28 = 35, shown as "35.0%".
        float remainProgress = ((currentIndex + 1) * 100) / 28;
        // Bar width is that share of the full screen width in pixels; 25% of 1080 gives 270.
        int progressWidth = (int) ((metrics.widthPixels * remainProgress) / 100.0f);

        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(progressWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        progressFill.setLayoutParams(params);
        remainProgressText.setText(remainProgress + "%");
        remainDayText.setText(remainingDays + "");
        // The singular label is used only for exactly one day left; zero uses the plural.
        if (remainingDays == 1) {
            dayLeftLabel.setText(getResources().getString(R.string.seven_day_left_day));
        } else {
            dayLeftLabel.setText(getResources().getString(R.string.seven_day_left_days));
        }


        scrollView = findViewById(R.id.scrollView);

        // subList needs at least 28 entries or it throws IndexOutOfBoundsException; each adapter
        // gets its own copy of seven consecutive days plus its week number, 0 to 3.
        week1Adapter = new ChallengeWeekAdapter(this, new ArrayList<ChallengeModel>(challengeList.subList(0, 7)), 0);
        week2Adapter = new ChallengeWeekAdapter(this, new ArrayList<ChallengeModel>(challengeList.subList(7, 14)), 1);
        week3Adapter = new ChallengeWeekAdapter(this, new ArrayList<ChallengeModel>(challengeList.subList(14, 21)), 2);
        week4Adapter = new ChallengeWeekAdapter(this, new ArrayList<ChallengeModel>(challengeList.subList(21, 28)), 3);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 10dp converted to pixels for the current screen density.
        params1.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        // Clearing first stops a refresh from adding a second set of week rows.
        container.removeAllViews();
        container.addView(week1Adapter.getView(), params1);
        container.addView(week2Adapter.getView(), params1);
        container.addView(week3Adapter.getView(), params1);

        params2.gravity = Gravity.CENTER;
        params2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        params2.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());


        container.addView(week4Adapter.getView(), params1);
    }

    /**
     * With BACK_TO_MAINACTIVITY set, leaving reopens MainActivity instead of returning to whatever
     * launched this screen.
     */
    private void handleBackPress(){
        if(backToMainActivity){
            returnToMainActivity();
        }else{
            finish();
        }
    }

    private void returnToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it, instead of creating another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void registerRefreshReceiver() {
        // initData runs again on every refresh; register the receiver only once
        if (refreshReceiver != null) {
            return;
        }
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHALLENGE_NEED_REFRESH");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share kit's callback manager so that share flows started
        // through it receive their outcome.
        shareKit.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's course loading view belongs to the plan page, which shares it.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back records the usage event and leaves through handleBackPress; super is not called, so
        // no other key gets default handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bbase.usage().record(UsageCommon.Challenge_Page_Back_Click(programId), AbTestHelper.getAbtestName());
            handleBackPress();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visit records a page view event, a by-day record of the unique-view key, and the
        // current position as index + 1.
        bbase.usage().record(UsageCommon.Page_Show_PV(programId), AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay(UsageCommon.Page_Show_UV(programId));
        bbase.usage().record(UsageCommon.Challenge_Cur_Pos(programId), currentDayIndex + 1);
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns all setup, reloading progress and rebuilding the week rows; the null check in
            // registerRefreshReceiver keeps this from adding another receiver.
            initData();
        }
    }
}
