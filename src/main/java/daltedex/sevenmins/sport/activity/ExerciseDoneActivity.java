/*
 * Shows the summary screen after a workout finishes. On first creation it stores a new SMRecord
 * for the program passed in the intent, marks the matching challenge day complete, and unlocks
 * achievements whose targets the new totals reach. initViews then fills the report card from the
 * program and its per-program record count, wires the share, repeat, weight and reminder controls,
 * and broadcasts two refresh actions. The back key goes through handleBack, which may ask about
 * reminders, save a reminder from the time row, show a once-a-day rate dialog, or go to the
 * challenge screen or the main screen. Remote switches decide whether an interstitial ad and a
 * native ad are requested at creation.
 */
package daltedex.sevenmins.sport.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.ads.BBaseAdView;
import com.daltedex.business.func.rate.RateManger;
import com.daltedex.business.utils.SharePreUtils;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.mobutils.android.mediation.core.NativeAds;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.SMChallenge;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.ui.WeightInputDialog;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Reached with the finished program as a Serializable extra under BUNDLE_PROGRAM, and optionally a
 * reminder extra.
 */
public class ExerciseDoneActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable program model; it is also the extra key when this
     * screen starts the play, add-reminder and thirty-days screens.
     */
    private static final String BUNDLE_PROGRAM = "CURRENT_PROGRAM";
    private LinearLayout shareRipple;
    private RelativeLayout shareContent;
    private ImageView backgroundImage;
    /**
     * Program just finished, read from the intent in onCreate (through saveRecord on first
     * creation); almost every method reads its id, so it must be set before initViews runs.
     */
    private AbstractModels program;
    private TextView programNameText;
    private TextView exerciseCountText;
    private TextView kcalText;
    private TextView finishedTimesText;
    private CheckBox completeCheckBox;
    private TextView countsText;
    private TextView countsUnitText;
    private TextView durationText;
    private SMReminder reminder;
    private LinearLayout reminderView;
    private TextView reminderText;
    /**
     * Distinct non-empty record days built by checkDayAchievements; its size is compared against
     * day-achievement targets.
     */
    private HashSet<String> completedDays;
    private TextView stageNameText;
    private CardView reportCard;
    private BBaseAdView adContainer;

    /**
     * Created lazily in loadNativeAd, reused on later calls and cleared in onDestroy.
     */
    private AdsManager.OnCheckAdCanLoadCallBack nativeAdCallback;
    private CardView adCard;
    private AdsManager.OnCheckAdCanLoadCallBack interstitialCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise_done_new;
    }

	/**
	 * Set once the reminder prompt has been shown, so shouldShowReminderPrompt returns false on
	 * later back presses.
	 */
	private boolean reminderDialogShown = false;
    private TextView currentWeightText;

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.MAIN_PAGE;
    }

    private LinearLayout weightSettingView;

    /**
     * Copied from the program in onCreate; it selects the stage label, the stage usage events in
     * onResume and the challenge route in handleBack.
     */
    private boolean isChallenge = false;

    /**
     * Splits a zero-based position into a one-based stage of seven days and a one-based day within
     * it. Position 9 gives stage 9/7+1 = 2 and day 9%7+1 = 3. The integer sums run before the
     * string concatenation, so both parts are plain numbers.
     */
    private String formatStageDay(int source){
        String format = getResources().getString(R.string.stage_and_day);
        String stage = source/7 + 1 + "";
        String day = source%7 + 1 + "";
        return String.format(format, stage, day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation writes data; after recreation the program is just re-read, so the
        // record and achievements are not written twice. saveRecord must run first because it sets
        // program and adds the record that the achievement counts include.
        if (savedInstanceState == null) {
            saveRecord();
            completeChallengeDay();
            checkNewAchievements();
        } else {
            program = (AbstractModels) getIntent().getSerializableExtra(BUNDLE_PROGRAM);
            isChallenge = program.isChallenge();
        }
        initViews();
        // Each ad is requested only when its remote switch is on.
        if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_complete_interstitial")) {
            loadInterstitialAd();
        }
        if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_finish_native")){
            loadNativeAd();
        }
    }

    /**
     * Unlocks each stored achievement of the given type that is not yet complete and whose target
     * count is at most max. Each one unlocked is logged, noted in preferences, marked complete and
     * new, updated in the database, and opens its own ShareAchievementActivity, so two
     * achievements reached at once start two share screens. Rows already complete are skipped, so
     * each achievement unlocks once.
     */
    private void checkAchievements(int max, String type) {
        QueryBuilder<SMAchievement> querySMAchieveBuilder = new QueryBuilder<>(SMAchievement.class)
                .whereEquals("type", type);
        ArrayList<SMAchievement> smAchievements = (ArrayList<SMAchievement>) SMDataHelper.getInstance().getDb().query(querySMAchieveBuilder);
        if (null != smAchievements && smAchievements.size() > 0) {
            for (SMAchievement smAchievement : smAchievements) {
                if (!smAchievement.isComplete) {
                    int targetNumber = AchievementUtils.getTargetCount(smAchievement.p_id, type);
                    if (targetNumber <= max) {
                        bbase.usage().record(UsageCommon.Achi_Badge_OK(smAchievement.p_id), AbTestHelper.getAbtestName());
                        saveNewAchievement(type, smAchievement);
                        smAchievement.setComplete(true);
                        smAchievement.setNewTag(true);
                        SMDataHelper.getInstance().getDb().update(smAchievement);
                        Intent intent = new Intent(getActivity(),ShareAchievementActivity.class);
                        intent.putExtra("CURRENT_ACHIEVEMENT",smAchievement);
                        startActivity(intent);
                    }
                    bbase.loge("aaaa", smAchievement.isComplete + "");
                }
            }
        }
    }

    /**
     * Starts ShareDetailActivity with the bundle built in initViews; the share button and the
     * report card both call this.
     */
    private void openShareDetail(final Bundle shareData) {
        bbase.usage().record("Complete_Share_Click", AbTestHelper.getAbtestName());
        Intent intent = new Intent();
        intent.setClass(ExerciseDoneActivity.this, ShareDetailActivity.class);
        intent.putExtras(shareData);
        startActivity(intent);
    }

    /**
     * Stores a flag and the achievement id in preferences under keys for its type. A later unlock
     * of the same type overwrites the id, so only the last one remains. Types other than the three
     * listed store nothing.
     */
    private void saveNewAchievement(String type, SMAchievement smAchievement) {
        switch (type) {
            case "TYPE_WORKOUTS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASWORKOUTS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_WORKOUTS", smAchievement.p_id);
                break;
            case "TYPE_DAYS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASDAYS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_DAYS", smAchievement.p_id);
                break;
            case "TYPE_COMBOS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASCOMBOS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_COMBOS", smAchievement.p_id);
                break;
        }
    }

    /**
     * Runs after saveRecord, so all three counts include the workout just saved; the call order
     * also sets the order in which any share screens are started.
     */
    private void checkNewAchievements() {
            checkStreakAchievements();
            checkDayAchievements();
            checkWorkoutAchievements();
    }

    /**
     * For ids containing classic, hiit or tabata, marks the first SMChallenge row whose p_id
     * equals the program id as complete. Ids matching none of the three change nothing, and a
     * missing row is skipped.
     */
    private void completeChallengeDay() {
        if (program.get_id().contains("classic")) {
            QueryBuilder<SMChallenge> querySMReminderBuilder = new QueryBuilder<>(SMChallenge.class)
                    .whereEquals("p_id", program.get_id());
            ArrayList<SMChallenge> smChallenges = (ArrayList<SMChallenge>) SMDataHelper.getInstance().getDb().query(querySMReminderBuilder);
            if (smChallenges != null && smChallenges.size() > 0) {
                SMChallenge sc = smChallenges.get(0);
                sc.setComplete(true);
                SMDataHelper.getInstance().getDb().update(sc);
            }
        }
        if (program.get_id().contains("hiit")) {
            QueryBuilder<SMChallenge> querySMReminderBuilder = new QueryBuilder<>(SMChallenge.class)
                    .whereEquals("p_id", program.get_id());
            ArrayList<SMChallenge> smChallenges = (ArrayList<SMChallenge>) SMDataHelper.getInstance().getDb().query(querySMReminderBuilder);
            if (smChallenges != null && smChallenges.size() > 0) {
                SMChallenge sc = smChallenges.get(0);
                sc.setComplete(true);
                SMDataHelper.getInstance().getDb().update(sc);
            }
        }
        if (program.get_id().contains("tabata")) {
            QueryBuilder<SMChallenge> querySMReminderBuilder = new QueryBuilder<>(SMChallenge.class)
                    .whereEquals("p_id", program.get_id());
            ArrayList<SMChallenge> smChallenges = (ArrayList<SMChallenge>) SMDataHelper.getInstance().getDb().query(querySMReminderBuilder);
            if (smChallenges != null && smChallenges.size() > 0) {
                SMChallenge sc = smChallenges.get(0);
                sc.setComplete(true);
                SMDataHelper.getInstance().getDb().update(sc);
            }
        }
    }

    /**
     * Compares the longest streak reported by WorkoutStats with the TYPE_COMBOS targets.
     */
    private void checkStreakAchievements() {
        int max = WorkoutStats.getMaxStreak();
        checkAchievements(max, "TYPE_COMBOS");
    }

    /**
     * Uses the total record count across all programs as the workout total; if the query returns
     * null, no workout achievement is checked.
     */
    private void checkWorkoutAchievements() {
        ArrayList<SMRecord> smRecords = (ArrayList<SMRecord>) SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (smRecords != null) {
            checkAchievements(smRecords.size(), "TYPE_WORKOUTS");
        }
    }

    /**
     * Counts distinct calendar days with at least one record: three records on two different days
     * give 2. Records with an empty day string are ignored.
     */
    private void checkDayAchievements() {
        completedDays = new HashSet<>();
        ArrayList<SMRecord> smRecords = (ArrayList<SMRecord>) SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (null != smRecords && smRecords.size() > 0) {
            for (int i = 0; i < smRecords.size(); i++) {
                SMRecord record = smRecords.get(i);
                if (!TextUtils.isEmpty(record.getCurrentDay())) {
                    completedDays.add(record.getCurrentDay());
                }
            }
        }
        checkAchievements(completedDays.size(), "TYPE_DAYS");
    }

    /**
     * Reads the program from the intent and saves one record for it. The start time comes from the
     * PROGRAM_START_TIME preference, which repeatWorkout resets before relaunching the player, and
     * falls back to 0 when unset.
     */
    private void saveRecord() {
        program = (AbstractModels) getIntent().getSerializableExtra(BUNDLE_PROGRAM);
        bbase.loge("pppp",program.get_id());
        isChallenge = program.isChallenge();
        String pid = program.get_id();
        SMRecord record = new SMRecord();
        long createTime = SharePreUtils.getInstance(this).getLong("PROGRAM_START_TIME", 0L);
        long endTime = System.currentTimeMillis();
        // checkDayAchievements de-duplicates this yyyy/MM/dd string, so all records from the same
        // day share one key.
        String currentDay = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        String kcal = program.getKcal() + "";
        record.setP_id(pid);
        record.setCircuits("1");
        record.setCreateTime(createTime);
        // Tabata programs store a during time of 4, all others 7.
        if (pid.contains("tabata")) {
            record.setDuringTime(4);
        } else {
            record.setDuringTime(7);
        }
        record.setEndTime(endTime);
        record.setKcal(kcal);
        record.setCurrentDay(currentDay);
        SMDataHelper.getInstance().getDb().save(record);
    }

    private void initViews() {
        shareRipple = (LinearLayout) findViewById(R.id.rippleShare);
        stageNameText = (TextView) findViewById(R.id.stage_name);
        shareContent = (RelativeLayout) findViewById(R.id.btnShareContent);
        reportCard = (CardView) findViewById(R.id.exercise_report);
        backgroundImage = (ImageView) findViewById(R.id.exercise_done_background);
        programNameText = (TextView) findViewById(R.id.program_name);
        exerciseCountText = (TextView) findViewById(R.id.exercise_count);
        kcalText = (TextView) findViewById(R.id.exercise_kcal);
        finishedTimesText = (TextView) findViewById(R.id.finished_times);
        countsText = (TextView) findViewById(R.id.exercise_done_counts);
        countsUnitText = (TextView) findViewById(R.id.counts_unit);
        durationText = (TextView) findViewById(R.id.program_days_minute);
        adContainer = (BBaseAdView) findViewById(R.id.ad_container);
        adCard = (CardView) findViewById(R.id.exercise_done_ad);
        completeCheckBox = (CheckBox) findViewById(R.id.isChecked);
        reminderText = (TextView) findViewById(R.id.workout_reminder_tv);
        reminderView = (LinearLayout) findViewById(R.id.workout_reminder_view);
        weightSettingView = (LinearLayout) findViewById(R.id.setting_weight_view);
        currentWeightText = (TextView) findViewById(R.id.current_weight_tv);
        // The weight label is filled now and again each time the weight dialog closes.
        refreshWeight();
        weightSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Weight_Add_Click",AbTestHelper.getAbtestName());
                WeightInputDialog weightInputDialog = new WeightInputDialog(getActivity());
                weightInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshWeight();
                    }
                });
                weightInputDialog.show();
            }
        });
        completeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bbase.usage().record("Complete_CheckBox_Click", AbTestHelper.getAbtestName());
            }
        });
            // Reads the optional reminder extra; a failure only prints the stack trace.
            try {
                reminder = (SMReminder) getIntent().getSerializableExtra("reminder");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reminder row is hidden when hasReminder finds a reminder for this program or its
            // family. Otherwise the row shows the current time as HH:mm, which scheduleReminder
            // later parses.
            if (hasReminder()) {
                reminderView.setVisibility(View.GONE);
            } else {
                final Calendar c = Calendar.getInstance();
                final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                final int minute = c.get(Calendar.MINUTE);
                final TextView textView = (TextView) findViewById(R.id.workout_reminder_tv);
                textView.setText(format.format(c.getTime()));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bbase.usage().record("Complete_Clock_Time_Click", AbTestHelper.getAbtestName());
                        // The picker always opens at the hour and minute captured when the row was
                        // set up, not at a time picked earlier; the chosen time only replaces the
                        // row text.
                        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                                Calendar time = Calendar.getInstance();
                                time.set(Calendar.HOUR_OF_DAY, i);
                                time.set(Calendar.MINUTE, i1);
                                time.set(Calendar.SECOND, 0);
                                textView.setText(format.format(time.getTime()));
                            }
                        }, hour, minute, DateFormat.is24HourFormat(ExerciseDoneActivity.this)).show();
                    }
                });
            }
        // Announces the finished workout with two broadcast actions; what reacts depends on the
        // receivers registered for them.
        Intent intent = new Intent();
        intent.setAction("REFRESH_FRAGMENT_BROADCAST");
        sendBroadcast(intent);
        Intent intentChallenge = new Intent();
        intentChallenge.setAction("CHALLENGE_NEED_REFRESH");
        sendBroadcast(intentChallenge);
        // Toolbar navigation skips handleBack. It pops the whole fragment back stack if there is
        // one, otherwise it finishes, so no reminder prompt or rate dialog is shown.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					bbase.usage().record("Complete_Back_Click", AbTestHelper.getAbtestName());
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        ExerciseDoneActivity.this.finish();
                    }
                }
            });
        }
        // Number of finished records of this program
        int max = WorkoutStats.countRecordsByPid(program.get_id());
        String timesFormatString = null;
        String timeFinishedFormatString = null;
        String bodyFormatString = null;
        // A count of 0 or 1 uses the singular strings; anything above uses the plural ones.
        if (max <= 1) {
            bodyFormatString = getResources().getString(R.string.share_time);
            timeFinishedFormatString = getResources().getString(R.string.finished_single_times);
        } else {
            bodyFormatString = getResources().getString(R.string.share_times);
            timeFinishedFormatString = getResources().getString(R.string.finished_times);
        }
        String timesFormat = String.format(timeFinishedFormatString, max);
        String bodyFormat = String.format(bodyFormatString, max + "");
        // The formatted share text must split on spaces into at least two words. The first becomes
        // the number label and the second the unit: a text such as "3 times" gives "3" and
        // "times".
        String[] split = bodyFormat.split(" ");
        finishedTimesText.setText(timesFormat);
        countsText.setText(split[0]);
        countsUnitText.setText(split[1]);
        // Shared as the circuits count
        int maxCircuits = WorkoutStats.countRecordsByPid(program.get_id());
        String pid = program.get_id();
        Drawable shareDrawable = null;
        // A failed lookup leaves the layout's default background or an empty name.
        try {
            shareDrawable = SMDataHelper.getSMDrawable(pid, SMDataHelper.SM_NAME_TYPE.PROGRAM_SHARE_DRAWABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != shareDrawable) {
            backgroundImage.setImageDrawable(shareDrawable);
        }
        String shareName = "";
        try {
            shareName = SMDataHelper.getSMName(pid, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Stage challenge ids replace the looked-up name and background with fixed seven-day
		// challenge resources; classic_stage is tested first, then hiit_stage, then tabata_stage.
		if (pid.contains("classic_stage")) {
            shareName = getResources().getString(R.string.programe_name_classic_seven_day_challenge);
			backgroundImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_classic_seven_day_challenge));
        } else if (pid.contains("hiit_stage")) {
            shareName = getResources().getString(R.string.programe_name_hiit_seven_day_challenge);
			backgroundImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_hiit_seven_day_challenge));
        } else if (pid.contains("tabata_stage")) {
            shareName = getResources().getString(R.string.programe_name_tabata_seven_day_challenge);
			backgroundImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_tabata_seven_day_challenge));
        }
        exerciseCountText.setText(program.getAction().size() + "");
        kcalText.setText(program.getKcal() + "");
        // Integer division by 60 truncates: a total of 450 shows 7.
        durationText.setText(program.getTotalTime()/60 + "");

        programNameText.setText(shareName);
        if (isChallenge) {
            // The stage label comes from the challenge model's current position; only challenge
            // programs reach this cast.
            String stageName = formatStageDay(((ChallengeModel)program).getCurPos());
            stageNameText.setVisibility(View.VISIBLE);
            stageNameText.setText(stageName);
        } else {
            stageNameText.setVisibility(View.GONE);
        }
        // One bundle serves both share targets. The kcal and exercise values are read back from
        // the text views, so those views must be filled above.
        final Bundle bundle = new Bundle();
        bundle.putString("PROGRAM_NAME", shareName);
        bundle.putString("PROGRAM_COUNTS", max + "");
        bundle.putInt("PROGRAM_SHARE_TYPE",0);
        bundle.putString("CURRENT_PROGRAM", pid);
        bundle.putString("PROGRAM_TIMES", bodyFormat);
        bundle.putString("PROGRAM_CIRCUITS", maxCircuits + "");
        bundle.putString("PROGRAM_KCAL", kcalText.getText().toString());
		bundle.putBoolean("NEEDS_SHOW_DAY", false);
        bundle.putString("PROGRAM_EXERCISES",exerciseCountText.getText().toString());
        shareContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDetail(bundle);
            }
        });
        reportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShareDetail(bundle);
            }
        });
        // Repeat restarts the same program rather than returning to a list.
        shareRipple.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Complete_Repeat_Click", AbTestHelper.getAbtestName());
                repeatWorkout();
            }
        });
    }

    /**
     * Saves a reminder first if the row is shown and its box is checked. It then resets
     * PROGRAM_START_TIME so the next saveRecord measures from now, relaunches the player with the
     * same program, and finishes this screen.
     */
    private void repeatWorkout() {
        if (reminderView.getVisibility() == View.VISIBLE) {
            if (completeCheckBox.isChecked()) {
                scheduleReminder();
            }
        }
        SharePreUtils.getInstance(ExerciseDoneActivity.this).putLong("PROGRAM_START_TIME", System.currentTimeMillis());
        Intent intent = new Intent(ExerciseDoneActivity.this, ProgramPlayActivity.class);
        intent.putExtra(BUNDLE_PROGRAM, program);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        finish();
    }

    /**
     * Prompts for a reminder on back. The negative button goes to the thirty-days screen. The
     * positive button opens AddReminderActivity with only the program id string under the program
     * key and keeps this screen open. Touching outside does not dismiss the dialog.
     */
    private void showReminderDialog() {
        bbase.usage().record("Dialog_PtoR_Show", AbTestHelper.getAbtestName());
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(getResources().getString(R.string.program_reminder_dialog_content));
        localBuilder.setMultiChoiceItems(null, null, null);
        localBuilder.setNegativeButton(getResources().getString(R.string.program_reminder_dialog_no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bbase.usage().record("Dialog_PtoR_Later_Click", AbTestHelper.getAbtestName());
                goToThirtyDays();
            }
        });
        localBuilder.setPositiveButton(getResources().getString(R.string.program_reminder_dialog_yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bbase.usage().record("Dialog_PtoR_Cancel_Click", AbTestHelper.getAbtestName());
                Intent intent = new Intent(ExerciseDoneActivity.this, AddReminderActivity.class);
                intent.putExtra(BUNDLE_PROGRAM, program.get_id());
                startActivity(intent);
            }
        });
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.setCanceledOnTouchOutside(false);
        localAlertDialog.show();
        // The buttons are recolored after the dialog is created and shown, when getButton can
        // return them.
        localAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((getResources()).getColor(R.color.color_text));
        localAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((getResources()).getColor(R.color.color_text));

        // Marks the prompt as used, whichever way it closes.
        reminderDialogShown = true;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the screens above
     * it, instead of stacking a new copy.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Picks the program entry by family: classic uses index 1, hiit index 2, and any other id
     * index 3, so the list must hold at least four entries. The flags clear the screens above the
     * target, as in goToMain.
     */
    private void goToThirtyDays() {
        Intent intent = new Intent(this, ThirtyDaysActivity.class);
        ArrayList<ProgrameModel> programLists = SMDataHelper.getInstance().getProgrameDatas();
        if (program.get_id().contains("classic")) {
            intent.putExtra(BUNDLE_PROGRAM, programLists.get(1));
        } else if (program.get_id().contains("hiit")) {
            intent.putExtra(BUNDLE_PROGRAM, programLists.get(2));
        } else {
            intent.putExtra(BUNDLE_PROGRAM, programLists.get(3));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * True only when the complete box is unchecked or missing, no reminder exists for the program
     * family, and the prompt has not been shown yet. The non-short-circuit & means hasReminder
     * queries the database every time.
     */
    private boolean shouldShowReminderPrompt() {
	    boolean showReminder = true;
        if (null != completeCheckBox) {
            showReminder = !completeCheckBox.isChecked();
        }
        showReminder = showReminder & !hasReminder();
        showReminder = showReminder & !reminderDialogShown;
        return showReminder;
    }

    /**
     * Scans all stored reminders. A match is the exact program id or any reminder in the same
     * classic, hiit or tabata family, so one reminder for any stage of a family hides the row for
     * all of them.
     */
    private boolean hasReminder() {
        ArrayList<SMReminder> reminders = (ArrayList<SMReminder>) SMDataHelper.getInstance().getDb().query(SMReminder.class);
        boolean isClassic = program.get_id().contains("classic");
        boolean isHiit = program.get_id().contains("hiit");
        boolean isTabata = program.get_id().contains("tabata");
        for (SMReminder reminder : reminders) {
            boolean classic = reminder.getP_id().contains("classic");
            boolean hiit = reminder.getP_id().contains("hiit");
            boolean tabata = reminder.getP_id().contains("tabata");
            if (reminder.p_id.equals(program.get_id()) || ((isClassic && classic) || (isHiit && hiit) || (isTabata && tabata))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the ad entry at index 4 of the account's other-ads list, records a page view for its
     * source, then asks whether an ad can load. A native ad is rendered into adContainer only
     * after OnSuccess. The card becomes visible only when the fetch succeeds; errors leave it as
     * laid out.
     */
    private void loadNativeAd() {
        final int id = ((AccountConfig.ADBean) bbase.account().getAds().getOthers().get(4)).getDavinciId();
        bbase.ads().bbaseAdPV(bbase.ads().findAdById(Integer.valueOf(id)).getSourceName());
        if (nativeAdCallback == null) {
            nativeAdCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnError() {

                }

                @Override
                public void OnSuccess() {
                    try {
                        bbase.ads().showAdByNativeUseBBaseAdView(id, adContainer, R.layout.donepage_bbase_adview_layout, new AdsManager.OnNativeAdFetchCallback() {
                            @Override
                            public void onSuccess(NativeAds nativeAds) {
                                adCard.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnTokenFail() {

                }
            };
        }
        bbase.ads().checkAdCanLoad(nativeAdCallback);
    }

    /**
     * Same flow as loadNativeAd, but with index 0 and an interstitial. The whole request sits
     * inside a try, so any failure only prints the stack trace.
     */
    private void loadInterstitialAd() {
        try {
            final int id = ((AccountConfig.ADBean) bbase.account().getAds().getOthers().get(0)).getDavinciId();
            bbase.ads().bbaseAdPV(bbase.ads().findAdById(Integer.valueOf(id)).getSourceName());
            if (interstitialCallback == null) {
                interstitialCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
                    @Override
                    public void OnSuccess() {
                        try {
                            bbase.ads().showAdByInterstitial(id, null);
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
            bbase.ads().checkAdCanLoad(interstitialCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each back key. If the reminder prompt applies, it is shown and nothing else happens.
     * Otherwise a reminder is saved when the row is shown and checked, and then either the rate
     * dialog appears or the screen leaves for the challenge screen or the main screen.
     */
    private void handleBack() {
        if (shouldShowReminderPrompt()) {
            showReminderDialog();
        } else {
            if (reminderView.getVisibility() == View.VISIBLE) {
                if (completeCheckBox.isChecked()) {
                    scheduleReminder();
                }
            }
            // The rate dialog appears at most once per calendar day and never after the user has
            // rated. While it is showing, the screen stays, and the next back press navigates.
            if (!DateUtils.isToday(SharePreUtils.getInstance().getLong("LAST_SHOW_RATE_US", 0))
                    && !SharePreUtils.getInstance().getBoolean("NEED_TO_RATE", false)) {
                bbase.rate().setShortTitle(getString(R.string.app_name));
                bbase.rate().setOnRateClickListener(new RateManger.onRateClickListener() {
                    @Override
                    public void onRateClick(int rate) {
                        SharePreUtils.getInstance().putBoolean("NEED_TO_RATE", true);

                        // Hiding the reminder row after rating or cancelling makes later back
                        // presses skip scheduleReminder, so the same reminder is not saved twice.
                        if (reminderView.getVisibility() == View.VISIBLE) {
                            reminderView.setVisibility(View.GONE);
                        }
                    }
                });
                // The show time is stored before the dialog opens, so today counts as shown from
                // this point.
                SharePreUtils.getInstance().putLong("LAST_SHOW_RATE_US", System.currentTimeMillis());
                bbase.rate().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (reminderView.getVisibility() == View.VISIBLE) {
                            reminderView.setVisibility(View.GONE);
                        }
                    }
                });
                bbase.rate().showRateDialog(getActivity(), "feedback@mail.example");

            } else if (isChallenge) {
                goToThirtyDays();
            } else {
                goToMain();
            }
        }
    }

    /**
     * Builds a repeating, enabled reminder from the row's HH:mm text; a text that does not split
     * into two parts falls back to 20:00. Seconds and milliseconds keep the current time's values.
     */
    private void scheduleReminder() {
        String timeText = reminderText.getText().toString();
        String[] time = timeText.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long current = System.currentTimeMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (time == null || time.length != 2) {
            time = new String[]{"20", "00"};
        }
        int hour = Integer.valueOf(time[0]);
        int min = Integer.valueOf(time[1]);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        // A time already past today moves to tomorrow: at 21:10 with 20:00 chosen, the notice time
        // is 20:00 the next day.
        if(current > calendar.getTimeInMillis()){
            calendar.add(Calendar.DATE, 1);
        }
        SMReminder reminder = new SMReminder();
        reminder.setRepeat(true);
        reminder.setOpen(true);
        reminder.setUpdateTime(System.currentTimeMillis());
        reminder.setNoticeTime(calendar.getTimeInMillis());
        reminder.setCreateTime(System.currentTimeMillis());
        reminder.setP_id(program.get_id());
        // The reminder is saved, then handed to AlarmScheduler for setAlarm and then updateAlarm.
        SMDataHelper.getInstance().getDb().save(reminder);
        AlarmScheduler.setAlarm(this, reminder);
        AlarmScheduler.updateAlarm(this, reminder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to handleBack on key down. Every key returns false, and the superclass
        // handler is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the fields drops this screen's references to the anonymous callbacks, each of
        // which holds the activity.
        nativeAdCallback = null;
        interstitialCallback = null;
    }

    /**
     * Shows the latest BMI entry's weight in the unit it was recorded in, or the add-here text
     * when there is none.
     */
    private void refreshWeight() {
        SMBMI smbmi = AchievementUtils.getLatestBmi();
        if (smbmi == null) {
            currentWeightText.setText(getResources().getString(R.string.add_here));
        } else {
            if(smbmi.isKG()) {
                currentWeightText.setText(smbmi.getWeight_kg() + "KG");
            } else {
                currentWeightText.setText(smbmi.getWeight_lb() + "LB");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page view counts every resume, while cRecordByDay records the unique-visit event
        // once per day.
        bbase.usage().record("Complete_Activity_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Complete_Activity_UV");
        if (isChallenge) {
            // Stage events join curPos plus one with the program id: curPos 8 gives "9_" followed
            // by the id.
            int stageNumber = ((ChallengeModel)program).getCurPos()+1;
            String ID = ((ChallengeModel)program).get_id();
            bbase.usage().record(UsageCommon.Complete_Stage_PV(stageNumber + "_" + ID), AbTestHelper.getAbtestName());
            UsageCommon.cRecordByDay(UsageCommon.Complete_Stage_UV(stageNumber + "_" + ID));
        }
    }
}
