/*
 * Card for one course in the workout lists. setProgramData fills in the title and cover, the
 * difficulty label, and either the multi-day challenge progress or the single-day calories,
 * duration and times done. The cover loads through Glide with imageListener, which is built in
 * initViews, reports success or failure through LogUtils under the key TAG plus course id, and
 * shows the mask only over a loaded bitmap. A click goes to an injected OnCourseClickListener if
 * one is set; otherwise it records usage for clickSource and opens the course. setCardSize and its
 * left, right and full presets set the card's margins.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.ChallengeProgress;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.utils.LogUtils;
import daltedex.sevenmins.sport.utils.ScreenUtils;

/**
 *  Hi Workout中每项视图
 */
public class WorkoutExerciseItemView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = WorkoutExerciseItemView.class.getSimpleName();

    /**
     * Holds the times-done count. It is hidden for multi-day courses and for single-day courses
     * with no recorded workouts.
     */
    private LinearLayout timesContainer;

    private LogUtils logger;

    /**
     * When a host sets this, clicks are handed to it and the default usage record and navigation
     * are skipped.
     */
    public interface OnCourseClickListener {
        void onCourseClick(CourseWithExerciseData data);
    }
    /**
     *  卡片容器
     */
    private View cardView;

    /**
     *  课程数据
     */
    protected CourseWithExerciseData courseData;

    /**
     *  课程点击的层级来源
     */
    @HiUsageHelper.UsageSourceDef
    String clickSource;

    /**
     *  课程标题
     */
    TextView tvProgramName;

    /**
     *  所属难度等级文本
     */
    private TextView levelText;

    /**
     *  所属难度等级的小圆点
     */
    private View levelPoint;

    /**
     *  课程卡路里消耗
     */
    TextView kcalText;

    /**
     *  课程时间
     */
    TextView minsText;

    /**
     *  课程tag
     */
    TextView tagText;

    /**
     *  课程封面图
     */
    ImageView coverImage;

    /**
     *  多日课程容器
     */
    View challengeContainer;

    /**
     *  多日课程进度
     */
    TextView challengeProgressText;

    /**
     *  多日课程进度条
     */
    private ProgressBar challengeProgress;

    /**
     *  单日课程容器
     */
    View courseInfoView;

    /**
     *  单日课程练习次数
     */
    TextView timesText;

    /**
     *  热度图标
     */
    ImageView hotIcon;

    /**
     *  锁图标
     */
    ImageView lockIcon;

    /**
     *  课程点击事件
     */
    private OnCourseClickListener innerListener;

    public WorkoutExerciseItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutExerciseItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutExerciseItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.item_workout_exercise_new, this);
        initViews();
        // The whole card is the click target and routes to onItemClick().
        this.setOnClickListener(this);
    }

    private void initViews() {
        cardView = findViewById(R.id.view_item_container);
        tvProgramName = (TextView) findViewById(R.id.tv_program_name);
        minsText = (TextView) findViewById(R.id.tv_exercise_mins);
        kcalText = (TextView) findViewById(R.id.tv_program_karl);
        coverImage = (ImageView) findViewById(R.id.iv_program_image);
        levelText = (TextView) findViewById(R.id.tv_program_level);
        levelPoint = findViewById(R.id.tv_program_level_point);

        challengeContainer = findViewById(R.id.view_challenge_container);
        courseInfoView = findViewById(R.id.view_course_info);

        timesText = (TextView) findViewById(R.id.tv_times);
        tagText = (TextView) findViewById(R.id.x_tag_tv);
        timesContainer = (LinearLayout) findViewById(R.id.times_container_ll);

        challengeProgressText = (TextView) findViewById(R.id.tv_challenge_progress);
        challengeProgress = (ProgressBar) findViewById(R.id.pb_challenge);
        hotIcon = (ImageView) findViewById(R.id.iv_program_hot);
        lockIcon = (ImageView) findViewById(R.id.iv_program_lock);

        // Captured as final so the listener can toggle it; the mask is visible only over a
        // successfully loaded cover.
        final View maskView = findViewById(R.id.view_mask);

        imageListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFromMemoryCache) {

                // A null exception is reported with an empty message.
                String error = e == null ? "" : e.getMessage();
                // courseData is read when the callback runs, so the report names whichever course
                // was bound most recently.
                LogUtils.Companion.reportImageLoad(TAG + courseData.getCourseId(), false,
                        courseData.getCourseId(), clickSource, error);
                maskView.setVisibility(View.GONE);
                // Returning false leaves Glide's own handling of the result in place.
                return false;
            }
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {

                LogUtils.Companion.reportImageLoad(TAG + courseData.getCourseId(), true,
                        courseData.getCourseId(), clickSource, "");
                maskView.setVisibility(View.VISIBLE);
                return false;
            }
        };
    }

    /**
     *  显示课程数据
     * @param exerciseProgram 课程数据
     */
    public void setProgramData(CourseWithExerciseData exerciseProgram) {
        // A null argument leaves the previously bound course and its content unchanged.
        if (exerciseProgram == null) {
            return;
        }
        courseData = exerciseProgram;
        String display = exerciseProgram.getName();
        tvProgramName.setText(display);
        if (exerciseProgram.isMultiCourse()) {
            challengeContainer.setVisibility(VISIBLE);
            // INVISIBLE, unlike GONE, keeps the hidden view's layout space.
            courseInfoView.setVisibility(INVISIBLE);
            timesContainer.setVisibility(GONE);
            ChallengeProgress info = ActivityHelper.getChallengeProgress(exerciseProgram, exerciseProgram.getChallengeCourseBean());
            int progress = info.getFinishedDays();
            boolean colorAccent = false;
            String progressStr;
            // Example: 3 of 7 days finished gives "3/7" with "3" accented; 0 finished gives a
            // plain "7" and the progress bar is hidden.
            if (progress > 0) {
                colorAccent = true;
                progressStr = progress + "/" + exerciseProgram.getSubCourseCount();
            } else {
                progressStr = exerciseProgram.getSubCourseCount() + "";
            }
            SpannableString text = new SpannableString(progressStr);
            if (colorAccent) {
                // The accent colour covers the whole finished count before the slash.
                text.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.hi_workout_progress_accent_text)),
                        0, String.valueOf(progress).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            challengeProgressText.setText(text);

            challengeProgress.setVisibility(progress > 0 ? VISIBLE : GONE);
            // The bar uses info.getProgress(), a value separate from the finished-day count shown
            // in the text.
            challengeProgress.setProgress(info.getProgress());

        } else {
            challengeContainer.setVisibility(INVISIBLE);
            courseInfoView.setVisibility(VISIBLE);

            // A trailing space is appended to both the calorie and the duration values.
            kcalText.setText(exerciseProgram.getKcal() + " ");
            minsText.setText(ActivityHelper.formatDuration(exerciseProgram.getDuration()) + " ");

            // The count is shown only when totalCount is above zero; for example, 5 workouts
            // display "5".
            if (exerciseProgram.getCourseWorkoutInfoBean() != null && exerciseProgram.getCourseWorkoutInfoBean().getTotalCount() > 0) {
                int times = exerciseProgram.getCourseWorkoutInfoBean().getTotalCount();
                timesText.setText(String.valueOf(times));
                timesContainer.setVisibility(VISIBLE);
            } else {
                timesContainer.setVisibility(GONE);
            }
        }

        // The start is marked under the same key, TAG plus course id, that imageListener reports
        // under, so the two events can be paired.
        LogUtils.Companion.markImageLoadStart(TAG + exerciseProgram.getCourseId());
        // DiskCacheStrategy.ALL caches both source and transformed bitmaps, and the grey
        // placeholder is shown until the load finishes.
        Glide.with(getContext())
                .load(exerciseProgram.getCoverUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.hi_default_place_holder_gray)
                .centerCrop()
                .listener(imageListener)
                .into(coverImage);

        // The difficulty label appears only for single-day courses with a non-empty title when
        // AppConfig allows it; otherwise it becomes INVISIBLE, which keeps its space.
        if (!courseData.isMultiCourse() && !TextUtils.isEmpty(courseData.getDifficultyTitle()) && AppConfig.showDifficultyLevel()) {
            levelText.setText(courseData.getDifficultyTitle());
            levelText.setVisibility(VISIBLE);
            levelPoint.setVisibility(VISIBLE);
        } else {
            levelText.setVisibility(INVISIBLE);
            levelPoint.setVisibility(INVISIBLE);
        }
    }

    public void setCourseClickSource(@HiUsageHelper.UsageSourceDef String sourceType) {
        clickSource = sourceType;
    }

    /**
     * The Rect values become margins, not padding, and the cast requires cardView's layout params
     * to be FrameLayout.LayoutParams.
     */
    public void setCardSize(Rect cardPadding) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();

        params.leftMargin = cardPadding.left;
        params.rightMargin = cardPadding.right;
        params.topMargin = cardPadding.top;
        params.bottomMargin = cardPadding.bottom;

        cardView.setLayoutParams(params);
    }

    public void setCardTitleSize(float textSize) {
        if (tvProgramName != null) {
            tvProgramName.setTextSize(textSize);
        }
    }

    /**
     * A left card gets a 6dp right margin and a right card a 6dp left margin, so two cards side by
     * side are 12dp apart; every preset uses 1dp top and bottom.
     */
    public void applyLeftCardSize() {
        setCardSize(new Rect(0,
                ScreenUtils.dp2px(getContext(), 1),
                ScreenUtils.dp2px(getContext(), 6),
                ScreenUtils.dp2px(getContext(), 1)));
    }

    public void applyRightCardSize() {
        setCardSize(new Rect(ScreenUtils.dp2px(getContext(), 6),
                ScreenUtils.dp2px(getContext(), 1),
                0,
                ScreenUtils.dp2px(getContext(), 1)));
    }

    public void applyFullCardSize() {
        setCardSize(new Rect(0,
                ScreenUtils.dp2px(getContext(), 1),
                0,
                ScreenUtils.dp2px(getContext(), 1)));
    }

    /**
     * Protected so subclasses can change the click behaviour. The usage record is skipped when
     * clickSource is empty, but navigation still happens.
     */
    protected void onItemClick() {
        if (innerListener != null) {
            innerListener.onCourseClick(courseData);
            return;
        }
        if (!TextUtils.isEmpty(clickSource)) {
            HiUsageHelper.clickCard(courseData, clickSource);
        }
        ActivityStackManager.getInstance().startCourse(getContext(), courseData.getCourseId(), courseData.getCourseType(), clickSource);
        // The cast requires the view to have been created with an Activity context.
        ActivityStackManager.getInstance().applyTransition((Activity) getContext());
    }

    @Override
    public void onClick(View view) {
        onItemClick();
    }

    public void setInnerListener(OnCourseClickListener l) {
        innerListener = l;
    }

    /**
     * Assigned in initViews during construction, so it exists before any setProgramData call.
     */
    private RequestListener<String, Bitmap> imageListener;

}
