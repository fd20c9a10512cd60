/*
 * History card for a course the user has practised. setData shows either the multi-day
 * finished-days text with a progress bar or the single-day times count, then the title and a
 * Glide-loaded cover. The image listener reports load results through LogUtils and toggles the
 * mask, skipping the report when no course is bound. A click records usage for courseCardSource
 * when it is set, then opens the course with a transition.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.ChallengeProgress;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.utils.LogUtils;

public class WorkoutHistoryV2ItemView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = WorkoutHistoryV2ItemView.class.getSimpleName();

    /**
     *  课程数据
     */
    private CourseWithExerciseData courseData;

    /**
     *  多日课程的进度
     */
    private TextView progressText;

    /**
     *  多日课程进度条
     */
    private ProgressBar progressBar;

    /**
     * 多日课程的详情
     */
    private View multiDetailView;

    /**
     *  课程标题
     */
    private TextView nameText;

    /**
     *  课程封面图
     */
    ImageView coverImage;

    /**
     *  单日课程详情
     */
    private View singleDetailView;

    /**
     *  课程单次次数
     */
    private TextView timesText;

    /**
     *  课程次数图标指示
     */
    private ImageView timesIndicator;

    /**
     *  课程点击来源
     *
     *  @UsageSourceDef 注解限定字符串
     */
    @HiUsageHelper.UsageSourceDef
    private String courseCardSource;

    public WorkoutHistoryV2ItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutHistoryV2ItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutHistoryV2ItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.item_workout_history_v2, this);
        initViews();

        this.setOnClickListener(this);
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.iv_history_cover);
        nameText = (TextView) findViewById(R.id.tv_history_name);
        progressText = (TextView) findViewById(R.id.tv_history_progress);
        timesText = (TextView) findViewById(R.id.tv_history_times);
        timesIndicator = (ImageView) findViewById(R.id.iv_history_times_indicator);
        progressBar = (ProgressBar) findViewById(R.id.pb_history);
        multiDetailView = findViewById(R.id.view_history_multi_detail);
        singleDetailView = findViewById(R.id.view_history_single_detail);
        final View maskView = findViewById(R.id.view_mask);

        imageListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFromMemoryCache) {
                String error = e == null ? "" : e.getMessage();
                // setData(null) clears courseData, so a load that finishes afterwards toggles the
                // mask but reports nothing.
                if (courseData != null) {
                    LogUtils.Companion.reportImageLoad(TAG + courseData.getCourseId(), false,
                            courseData.getCourseId(), courseCardSource, error);
                }
                // The mask is hidden on failure and shown only over a loaded cover.
                maskView.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (courseData != null) {
                    LogUtils.Companion.reportImageLoad(TAG + courseData.getCourseId(), true,
                            courseData.getCourseId(), courseCardSource, "");
                }
                maskView.setVisibility(View.VISIBLE);
                return false;
            }
        };
    }

    public void setCourseCardSource(String source) {
        courseCardSource = source;
    }

    private RequestListener<String, Bitmap> imageListener;

    /**
     *  绑定数据逻辑
     *
     * @param item 课程数据
     */
    public void setData(CourseWithExerciseData item) {
        // courseData is assigned before the null check, so passing null unbinds the card and
        // onClick then ignores clicks, while the views keep their old content.
        courseData = item;
        if (courseData == null) {
            return;
        }
        if (courseData.isMultiCourse()) {
            multiDetailView.setVisibility(VISIBLE);
            singleDetailView.setVisibility(GONE);
            ChallengeProgress info = ActivityHelper.getChallengeProgress(courseData, item.getChallengeCourseBean());
            // Example: 2 of 7 days gives "2/7" followed by the sm_days string. Unlike the exercise
            // card, zero progress still shows "0/7".
            String progress = info.getFinishedDays() + "/" + courseData.getSubCourseCount();
            String text = progress + " " + getResources().getString(R.string.sm_days);
            progressText.setText(text);

            progressBar.setProgress(info.getProgress());
        } else {
            multiDetailView.setVisibility(GONE);
            singleDetailView.setVisibility(VISIBLE);

            // Missing workout info counts as 0 times. The indicator is selected only for a
            // positive count, and times serves as both the plural quantity and the format
            // argument.
            int times = item.getCourseWorkoutInfoBean() == null ? 0 : item.getCourseWorkoutInfoBean().getTotalCount();
            timesIndicator.setSelected(times > 0);
            String timesStr = getResources().getQuantityString(R.plurals.x_time, times, times);
            timesText.setText(timesStr);
        }

        String name = courseData.getName();
        nameText.setText(name);

        // The start mark uses the same TAG plus course id key that imageListener reports under.
        LogUtils.Companion.markImageLoadStart(TAG + courseData.getCourseId());
        Glide.with(getContext())
                .load(courseData.getCoverUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.hi_default_place_holder_gray)
                .centerCrop()
                .listener(imageListener)
                .into(coverImage);
    }

    public void setBottomLineVisible(boolean visible) {
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a course is bound.
        if (courseData == null) {
            return;
        }
        if (!TextUtils.isEmpty(courseCardSource)) {
            HiUsageHelper.clickCard(courseData, courseCardSource);
        }
        ActivityStackManager.getInstance().startCourse(
                getContext(),
                courseData.getCourseId(),
                courseData.getCourseType(),
                courseCardSource);
        // Casting getContext() requires the view to be created with an Activity context.
        ActivityStackManager.getInstance().applyTransition((Activity) getContext());
    }
}
