/*
 * Shows the summary screen after a workout ends and settles the achievements earned by it. start
 * packs the course, the saved record and the source into the intent. onCreate reads them and
 * finishes at once if the course is missing or invalid. Otherwise it fills the summary and a share
 * card, wires the difficulty and share buttons, and grants combo, day and workout-count badges
 * against the stored records before showing the newest ones. Share taps first push the card view
 * and its stats into WorkoutCompletePresenter, which does the sharing and receives activity
 * results. Closing, by the icon or by back, may create a next-day reminder and then opens the
 * multi-course page or the main page.
 */
package daltedex.sevenmins.sport.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.fit.bean.FitExerciseExt;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.BaseActivity;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.course.multiCourse.MultiCourseActivity;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.helper.CounterHelper;
import daltedex.sevenmins.sport.material.FnMaterial;
import daltedex.sevenmins.sport.material.MaterialAdFactory;
import daltedex.sevenmins.sport.material.ad.InterstitialAd;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.notification.ReminderNotifier;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.utils.ErrorReporter;
import daltedex.sevenmins.sport.utils.DateUtils;
import daltedex.sevenmins.sport.utils.AchievementImageUtils;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.WorkoutStateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WorkoutCompleteActivity extends BaseActivity {

    private static final String TAG = WorkoutCompleteActivity.class.getSimpleName();

    /**
     * The three extra keys must match the ones read back in initData; from is kept as the usage
     * source that recordCreateStats passes to HiUsageHelper.done.
     */
    public static void start(Context context, FitExerciseExt fitExerciseExt,
                             ExerciseRecord exerciseRecord,
                             @HiUsageHelper.UsageSourceDef String from) {
        Intent intent = new Intent(context, WorkoutCompleteActivity.class);
        intent.putExtra("CURRENT_PROGRAM", fitExerciseExt);
        intent.putExtra("exercise_record", exerciseRecord);
        intent.putExtra("FROM", from);
        context.startActivity(intent);
    }

    private ImageView bgImage;
    private ImageView closeImage;
    private TextView nameText;
    private TextView timesText;
    private ImageView ach1Image;
    private ImageView ach2Image;
    private TextView achText;
    private TextView kcalText;
    private TextView minText;
    private TextView exeText;
    private ImageView easyImage;
    private ImageView easySelectedImage;
    private ImageView perfectImage;
    private ImageView perfectSelectedImage;
    private ImageView hardImage;
    private ImageView hardSelectedImage;
    private LinearLayout shareFacebookLayout;
    private LinearLayout shareTwitterLayout;
    private LinearLayout shareInstagramLayout;
    private LinearLayout shareOtherLayout;

    private FrameLayout shareParentLayout;
    private ImageView shareBgImage;
    private ImageView shareAch1Image;
    private ImageView shareAch2Image;
    private TextView shareTimesText;
    private TextView shareNameText;
    private TextView shareKcalText;
    private TextView shareMinText;
    private TextView shareExeText;

    /**
     * Copies of values shown on the share card, filled at the end of bindData and handed to the
     * presenter by saveShareData on each share tap.
     */
    private String courseName;
    private int timesCount;
    private int kcal;

    private FitExerciseExt exerciseExt;
    private ExerciseRecord exerciseRecord;
    @HiUsageHelper.UsageSourceDef
    private String fromSource;

    /**
     * Collects every achievement of the three types queried by grantAchievements, complete or not;
     * showAchievementBadges filters it to completed ones, and onDestroy clears it.
     */
    List<SMAchievement> achievements = new ArrayList<>();
    /**
     * The last achievement that grantAchievements marked complete on this screen; when several
     * unlock at once only the one processed last is kept. It decides whether the share-achievement
     * page opens and whether the fallback report runs.
     */
    private SMAchievement newAchievement;

    private InterstitialAd interstitialAd;

    private WorkoutCompletePresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_workout_complete;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.FULL_PAGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        // Returning here skips initViews, so the view fields stay null, which is why onDestroy
        // checks easyImage and the other option images for null.
        if (!isDataValid()) {
            finish();
            return;
        }

        initViews();
        bindData();
        setClickListeners();

        // bindData must run before any share tap because it fills courseName, timesCount and kcal;
        // the achievements are granted before checkAchievementFallback because that check reads
        // newAchievement, which only grantAchievements sets.
        sendRefreshBroadcast();
        updateAchievements();

        loadInterstitialAd();

        checkAchievementFallback();
        recordCreateStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exerciseExt.isMultiCourse()) {
            // Stages are reported one-based: a challenge index of 0 is recorded as "1_" followed
            // by the course id.
            int stage = exerciseExt.getChallengeIndex() + 1;
            String courseName = exerciseExt.getCourseId();
            bbase.usage().record("Complete_Stage_PV", stage + "_" + courseName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter with the request and result codes only; the
        // returned intent data is not passed on.
        presenter.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the close icon, so it also records the close event,
        // may create a reminder and chooses the destination page.
        onCloseClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        achievements.clear();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        ErrorReporter.reset();

        // The chosen difficulty is read back from view visibility. A tap on an option hides its
        // clickable image and shows its plain one, so a visible easyImage, perfectImage or
        // hardImage means that option was chosen last; they are checked in that order, and with
        // none visible the value is "Not".
        Map<String, String> reportMap = presenter.getUsageParams();
        // 数据无效时视图未初始化
        if (easyImage != null && easyImage.getVisibility() == View.VISIBLE) {
            reportMap.put("howHard", "Easy");
        } else if (perfectImage != null && perfectImage.getVisibility() == View.VISIBLE) {
            reportMap.put("howHard", "Perfect");
        } else if (hardImage != null && hardImage.getVisibility() == View.VISIBLE) {
            reportMap.put("howHard", "Hard");
        } else {
            reportMap.put("howHard", "Not");
        }
        presenter.release();
        Analytics.record("new_workout_complete_how_hard_end", reportMap);
    }

    private void initData() {
        // These keys mirror the ones written in start; a missing extra leaves the field null, and
        // a null exerciseExt makes isDataValid fail.
        exerciseExt = (FitExerciseExt) getIntent().getSerializableExtra("CURRENT_PROGRAM");
        exerciseRecord = (ExerciseRecord) getIntent().getSerializableExtra("exercise_record");
        fromSource = getIntent().getStringExtra("FROM");

        // The presenter is created before the validity check, so onDestroy can call getUsageParams
        // and release on it even when the screen finished early.
        presenter = new WorkoutCompletePresenter(this);
    }

    private boolean isDataValid() {
        return exerciseExt != null && exerciseExt.isValid();
    }

    private void initViews() {
        bgImage = findViewById(R.id.iv_workout_complete_bg);
        closeImage = findViewById(R.id.iv_workout_complete_close);
        nameText = findViewById(R.id.tv_workout_complete_name);
        timesText = findViewById(R.id.tv_workout_complete_times);
        ach1Image = findViewById(R.id.iv_workout_complete_ach1);
        ach2Image = findViewById(R.id.iv_workout_complete_ach2);
        achText = findViewById(R.id.tv_workout_complete_ach);
        kcalText = findViewById(R.id.tv_workout_complete_kcal);
        minText = findViewById(R.id.tv_workout_complete_min);
        exeText = findViewById(R.id.tv_workout_complete_exe);
        easyImage = findViewById(R.id.iv_workout_complete_easy);
        easySelectedImage = findViewById(R.id.iv_workout_complete_easy_1);
        perfectImage = findViewById(R.id.iv_workout_complete_perfect);
        perfectSelectedImage = findViewById(R.id.iv_workout_complete_perfect_1);
        hardImage = findViewById(R.id.iv_workout_complete_hard);
        hardSelectedImage = findViewById(R.id.iv_workout_complete_hard_1);
        shareFacebookLayout = findViewById(R.id.ll_workout_complete_share_f);
        shareTwitterLayout = findViewById(R.id.ll_workout_complete_share_t);
        shareInstagramLayout = findViewById(R.id.ll_workout_complete_share_i);
        shareOtherLayout = findViewById(R.id.ll_workout_complete_share_o);

        shareParentLayout = findViewById(R.id.fl_workout_complete_share_parent);
        shareBgImage = findViewById(R.id.iv_workout_complete_share_bg);
        shareAch1Image = findViewById(R.id.iv_workout_complete_share_ach1);
        shareAch2Image = findViewById(R.id.iv_workout_complete_share_ach2);
        shareTimesText = findViewById(R.id.tv_workout_complete_img_times);
        shareNameText = findViewById(R.id.tv_workout_complete_share_name);
        shareKcalText = findViewById(R.id.tv_workout_complete_share_kcal);
        shareMinText = findViewById(R.id.tv_workout_complete_share_min);
        shareExeText = findViewById(R.id.tv_workout_complete_share_exe);
    }

    private void bindData() {
        Glide.with(this)
                .load(R.drawable.workout_complete_bg)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bgImage);

        nameText.setText(exerciseExt.getName());
        // The completion count is per course, narrowed to the sub-course only for multi-course
        // records; other records are counted with an empty sub-course id.
        String subCourseId = exerciseRecord.isMultiCourse() ? exerciseRecord.getSubCourseId() : "";
        int completeTimes = (int) ExerciseRecordRepository.getExerciseRecordDao().countCompleted(exerciseRecord.getCourseId(), subCourseId, true);
        // The count both picks the plural form and fills it, so 1 and 3 can choose different
        // x_times forms.
        String timesContent = this.getResources().getQuantityString(R.plurals.x_times, completeTimes, completeTimes);
        timesText.setText(timesContent);
        kcalText.setText(String.valueOf(exerciseRecord.getKcal()));
        // Integer division by 60 truncates, so a duration of 450 shows 7.
        minText.setText(String.valueOf(exerciseExt.getCourseWrapper().getDuration() / 60));
        exeText.setText(String.valueOf(exerciseRecord.getActionCount()));

        Glide.with(this)
                .load(exerciseExt.getCoverUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.hi_default_place_holder_gray)
                .into(shareBgImage);
        shareTimesText.setText(timesContent);
        shareNameText.setText(exerciseExt.getName());
        shareKcalText.setText(String.valueOf(exerciseRecord.getKcal()));
        shareMinText.setText(String.valueOf(exerciseExt.getCourseWrapper().getDuration() / 60));
        shareExeText.setText(String.valueOf(exerciseRecord.getActionCount()));

        // The share card spans the full screen width, and its height is that width divided by
        // 1.905, truncated: a 1080-pixel-wide screen gives 1080 / 1.905 ≈ 566.9, so 566 pixels.
        int shareParentHeight = getActivity().getResources().getDisplayMetrics().widthPixels;
        shareParentHeight = (int)(shareParentHeight / 1.905f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getActivity().getResources().getDisplayMetrics().widthPixels,
                shareParentHeight);
        shareParentLayout.setLayoutParams(layoutParams);

        courseName = exerciseExt.getName();
        // timesCount holds the same completion count shown in timesText, so the shared numbers
        // match the screen.
        timesCount = completeTimes;
        kcal = exerciseRecord.getKcal();
    }

    private void setClickListeners() {
        closeImage.setOnClickListener(view -> onCloseClicked());
        // Each option is a pair of a clickable image and a plain one. Tapping an option hides its
        // clickable image and shows its plain one, while restoring the clickable images of the
        // other two, so after any tap exactly one plain image is visible. The choice is logged at
        // once and read again from visibility in onDestroy.
        easySelectedImage.setOnClickListener(view -> {
            easySelectedImage.setVisibility(View.GONE);
            easyImage.setVisibility(View.VISIBLE);
            perfectSelectedImage.setVisibility(View.VISIBLE);
            perfectImage.setVisibility(View.GONE);
            hardSelectedImage.setVisibility(View.VISIBLE);
            hardImage.setVisibility(View.GONE);

            Map<String, String> params = presenter.getUsageParams();
            params.put("howHard", "Easy");
            Analytics.record("new_workout_complete_how_hard", params);
        });
        perfectSelectedImage.setOnClickListener(view -> {
            easySelectedImage.setVisibility(View.VISIBLE);
            easyImage.setVisibility(View.GONE);
            perfectSelectedImage.setVisibility(View.GONE);
            perfectImage.setVisibility(View.VISIBLE);
            hardSelectedImage.setVisibility(View.VISIBLE);
            hardImage.setVisibility(View.GONE);

            Map<String, String> params = presenter.getUsageParams();
            params.put("howHard", "Perfect");
            Analytics.record("new_workout_complete_how_hard", params);
        });
        hardSelectedImage.setOnClickListener(view -> {
            easySelectedImage.setVisibility(View.VISIBLE);
            easyImage.setVisibility(View.GONE);
            perfectSelectedImage.setVisibility(View.VISIBLE);
            perfectImage.setVisibility(View.GONE);
            hardSelectedImage.setVisibility(View.GONE);
            hardImage.setVisibility(View.VISIBLE);

            Map<String, String> params = presenter.getUsageParams();
            params.put("howHard", "Hard");
            Analytics.record("new_workout_complete_how_hard", params);
        });
        // Every share path calls saveShareData first, so the presenter holds the current card view
        // and stats before it shares.
        shareFacebookLayout.setOnClickListener(view -> {
            saveShareData();
            presenter.shareToFacebook();
        });
        shareTwitterLayout.setOnClickListener(view -> {
            saveShareData();
            presenter.shareToTwitter();
        });
        shareInstagramLayout.setOnClickListener(view -> {
            saveShareData();
            presenter.shareToInstagram();
        });
        shareOtherLayout.setOnClickListener(view -> {
            saveShareData();
            presenter.shareToOther();
        });
    }

    private void saveShareData() {
        presenter.setShareView(shareParentLayout);
        presenter.setExercise(exerciseExt);
        presenter.setCourseName(courseName);
        presenter.setTimes(timesCount);
        presenter.setKcal(kcal);
    }

    private void sendRefreshBroadcast() {
        // Sent on each creation of this screen with no extras; only the action string
        // REFRESH_FRAGMENT_BROADCAST identifies it to receivers.
        Intent intent = new Intent();
        intent.setAction("REFRESH_FRAGMENT_BROADCAST");
        this.sendBroadcast(intent);
    }

    private void updateAchievements() {
        if (!WorkoutStateHelper.isInitialized()) {
            WorkoutStateHelper.init();
        }

        // Each grant call adds to achievements and may replace newAchievement. A workouts badge
        // unlocked now therefore wins over a days or combos badge, because it is granted last.
        grantComboAchievements();
        grantDayAchievements();
        grantWorkoutAchievements();

        showAchievementBadges();
        //启动成就页检测
        openShareAchievement();
    }

    private void recordCreateStats() {
        HiUsageHelper.done(exerciseExt, fromSource);
        bbase.usage().record("Complete_Activity_Create_PV", exerciseExt.getCourseId());
        CounterHelper.Companion.getInstance().record("course_done", 1);
    }

    private void checkAchievementFallback() {
        // Reports to ErrorReporter only when this workout unlocked no new achievement.
        if (newAchievement == null) {
            ErrorReporter.report(this, "activity", TAG);
        }
    }

    /**
     * Finds the longest run of consecutive days among the records returned by queryRecords(2).
     * Each record is compared with the one before it through DateUtils.daysBetween on their end
     * times. A difference of 1 extends the run and more than 1 restarts it at 1; any other
     * difference, such as 0 for two workouts on the same day, leaves it unchanged. End times on
     * days 1, 2, 2, 5, 6, 7 give runs of 1, 2, 2, 1, 2, 3, so maxCombo is 3; with no records it is
     * 0.
     */
    private void grantComboAchievements() {
        //更新MAX Combo ，设立成就标签
        List<ExerciseRecord> exerciseRecords = ExerciseRecordRepository.getExerciseRecordDao().queryRecords(2);
        long lastDayTime = 0;
        int day = 0;
        int maxCombo = 0;
        if (exerciseRecords != null && exerciseRecords.size() > 0) {
            for (int i = 0; i < exerciseRecords.size(); i++) {
                ExerciseRecord ex = exerciseRecords.get(i);
                // The first record has no predecessor, so it always starts the run at 1.
                if (lastDayTime == 0) {
                    day++;
                } else {
                    int diff = DateUtils.daysBetween(ex.getEndTime(), lastDayTime);
                    if (diff == 1) {
                        day++;
                    } else if (diff > 1) {
                        day = 1;
                    }
                }
                if (day > maxCombo) {
                    maxCombo = day;
                }
                lastDayTime = ex.getEndTime();
            }
        }

        String type = "TYPE_COMBOS";
        grantAchievements(maxCombo, type);
    }

    /**
     * Counts workout days: day grows whenever a record's end time is not on the same day as the
     * previous record's, so adjacent same-day records count once. End times on days 1, 1, 2, 4
     * give 3.
     */
    private void grantDayAchievements() {
        //更新锻炼日期，设立成就标签
        List<ExerciseRecord> exerciseRecords = ExerciseRecordRepository.getExerciseRecordDao().queryRecords(2);
        long lastDayTime = 0;
        int day = 0;
        if (exerciseRecords != null && exerciseRecords.size() > 0) {
            for (int i = 0; i < exerciseRecords.size(); i++) {
                ExerciseRecord ex = exerciseRecords.get(i);
                boolean isSameDay = DateUtils.isSameDay(lastDayTime, ex.getEndTime());
                if (!isSameDay) {
                    day++;
                }
                lastDayTime = ex.getEndTime();
            }
        }

        String type = "TYPE_DAYS";
        grantAchievements(day, type);
    }

    /**
     * Workout-count badges are judged against the total returned by countAll(true).
     */
    private void grantWorkoutAchievements() {
        //更新锻炼次数，设立成就标签
        int count = (int) ExerciseRecordRepository.getExerciseRecordDao().countAll(true);

        String type = "TYPE_WORKOUTS";
        grantAchievements(count, type);
    }

    /**
     * For each stored achievement of the given type that is not yet complete, compares the
     * required count for its p_id with count. When count reaches it, the method logs the unlock,
     * saves the per-type new-achievement preferences, marks the achievement complete and new with
     * the current time, writes it back through LiteOrm and keeps it as newAchievement. With count
     * 7 and required counts 3, 7 and 14, the 3 and 7 badges unlock and the 14 badge stays locked;
     * badges that are already complete are not touched.
     */
    private void grantAchievements(int count, String type) {
        List<SMAchievement> smAchievements = SMDataHelper.getInstance().getLiteOrm()
                .query(new QueryBuilder<>(SMAchievement.class).whereEquals("type", type));

        if (smAchievements != null && smAchievements.size() > 0) {

            for (SMAchievement a : smAchievements) {
                if (!a.isComplete) {
                    if (AchievementImageUtils.getRequiredCount(a.p_id, type) <= count) {
                        bbase.usage().record("Achi_Badge_OK", a.p_id);
                        saveNewAchievementFlag(type, a);
                        a.setComplete(true);
                        a.setNewTag(true);
                        a.setCompleteTime(System.currentTimeMillis());
                        SMDataHelper.getInstance().getLiteOrm().update(a);
                        newAchievement = a;
                    }
                    bbase.loge("aaaa", "" + a.isComplete);
                }
            }

            // The whole queried list is kept, including the objects just updated in place, so
            // showAchievementBadges sees the new completion flags and times without another query.
            achievements.addAll(smAchievements);
        }
    }

    private void showAchievementBadges() {
        if (achievements != null && !achievements.isEmpty()) {
            List<SMAchievement> tmpAchievements = new ArrayList<>();

            for (SMAchievement a : achievements) {
                if (a.isComplete) {
                    tmpAchievements.add(a);
                }
            }

            if (!tmpAchievements.isEmpty()) {
                //对已成功的成就，以时间排序
                Collections.sort(tmpAchievements, (o1, o2) -> (o1.completeTime > o2.completeTime) ? -1 : ((o1.completeTime < o2.completeTime) ? 1 : 0));
                // With two or more completed badges, the newest goes in the second slot and the
                // one completed before it in the first. With one badge, it takes the first slot
                // and the second slot is hidden. The text names the newest badge; with none
                // completed, the views keep their layout defaults.
                if (tmpAchievements.size() >= 2) {
                    //显示最新成功的勋章
                    Drawable d1 = AchievementImageUtils.getBadgeDrawable(true, tmpAchievements.get(1).p_id);
                    if (d1 != null) {
                        ach1Image.setImageDrawable(d1);
                        shareAch1Image.setImageDrawable(d1);
                    }
                    Drawable d2 = AchievementImageUtils.getBadgeDrawable(true, tmpAchievements.get(0).p_id);
                    if (d2 != null) {
                        ach2Image.setImageDrawable(d2);
                        shareAch2Image.setImageDrawable(d2);
                    }
                } else {
                    Drawable drawable = AchievementImageUtils.getBadgeDrawable(true, tmpAchievements.get(0).p_id);
                    if (drawable != null) {
                        ach1Image.setImageDrawable(drawable);
                        shareAch1Image.setImageDrawable(drawable);
                    }
                    ach2Image.setVisibility(View.GONE);
                    shareAch2Image.setVisibility(View.GONE);
                }

                achText.setText(AchievementUtils.getAchievementName(tmpAchievements.get(0).p_id));
            }
        }
    }

    private void openShareAchievement() {
        // Opens only when this workout unlocked something; SINGLE_TOP stops a second copy from
        // stacking if the page is already on top.
        if (newAchievement != null) {
            Intent intent = new Intent(getActivity(), ShareAchievementActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("is_full_page", true);
            intent.putExtra("CURRENT_ACHIEVEMENT", newAchievement);
            startActivity(intent);
        }
    }

    private void goToMain() {
        // The marker is written before MainActivity is started, so it is already stored when that
        // activity opens. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
        // and clears the activities above it.
        SharePreUtils.getInstance().setStringValue("MAIN_PAGE_FROM", "FROM_EXERCISE_DONE");
        Intent intent = MainActivity.createIntent(this, -1, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void goToMultiCourse() {
        // Opens the multi-course page with the source "done", sends CHALLENGE_NEED_REFRESH without
        // extras, then closes this screen.
        MultiCourseActivity.start(exerciseExt.getCourseId(), "done");
        Intent intent = new Intent();
        intent.setAction("CHALLENGE_NEED_REFRESH");
        this.sendBroadcast(intent);
        finish();
    }

    private void saveNewAchievementFlag(String type, SMAchievement a) {
        // Each type has its own pair of preference keys, a flag and the p_id. A later unlock of
        // the same type in the same pass overwrites the stored p_id, and any other type string
        // writes nothing.
        switch (type) {
            case "TYPE_COMBOS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASCOMBOS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_COMBOS", a.p_id);
                break;
            case "TYPE_DAYS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASDAYS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_DAYS", a.p_id);
                break;
            case "TYPE_WORKOUTS":
                SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASWORKOUTS", true);
                SharePreUtils.getInstance().putString("NEW_ACHIEVEMENT_WORKOUTS", a.p_id);
                break;
        }
    }

    private void loadInterstitialAd() {
        //广告加载
        FnMaterial material = FnMaterial.SEVEN_COMPLETE_INTERSTITIAL;
        // The interstitial is created and loaded only when the material is switched on; otherwise
        // interstitialAd stays null, which onDestroy checks before destroying it.
        if (material.isOpen()) {
            interstitialAd = MaterialAdFactory.create(material.getMaterialId());
            interstitialAd.load();
        }
    }

    void onCloseClicked() {
        bbase.usage().record("new_workout_complete_close", exerciseExt.getCourseId());
        // A reminder is created only if none exists for this course id, so repeated workouts of
        // one course do not add more reminders.
        if (!hasReminder()) {
            createReminder();
        }
        if (exerciseExt.isMultiCourse()) {
            goToMultiCourse();
        } else {
            goToMain();
        }
    }

    /**
     * 当前课程是否已有锻炼提醒
     */
    private boolean hasReminder() {
        List<SMReminder> list = ExerciseRecordRepository.getReminderDao().queryAll();
        boolean hasAlarm = false;

        // Reminders are matched by p_id against the course id with TextUtils.equals, which also
        // treats two nulls as equal.
        for (SMReminder smReminder : list) {
            if (TextUtils.equals(smReminder.getP_id(), exerciseExt.getCourseId())) {
                hasAlarm = true;
                break;
            }
        }
        return hasAlarm;
    }

    /**
     * 在完成一次锻炼后，创建一天后的锻炼提醒
     */
    private void createReminder() {
        Calendar c;
        c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Adding one calendar day keeps the time of day, so a workout closed at 19:30 gives a
        // notice time of 19:30 the next day. The reminder is saved as repeating and open before it
        // is registered and scheduled.
        c.add(Calendar.DAY_OF_MONTH, 1);

        SMReminder reminder = new SMReminder();
        reminder.setRepeat(true);
        reminder.setOpen(true);
        reminder.setUpdateTime(System.currentTimeMillis());
        reminder.setNoticeTime(c.getTimeInMillis());
        reminder.setCreateTime(System.currentTimeMillis());
        reminder.setP_id(exerciseExt.getCourseId());
        SMDataHelper.getInstance().getLiteOrm().save(reminder);
        ReminderNotifier.register(this, reminder);
        ReminderNotifier.schedule(this, reminder);
    }
}
