/*
 * Shows one home-screen workout-plan card: either the current plan, with its cover image and plan
 * details, or a "no plan" setup prompt, and routes taps to the course or to plan setup depending
 * on which of the two is visible. setProgramData fills the plan state and showNoPlanState switches
 * to the setup state. Reset and delete requests arrive as CommonEvent values on the default
 * EventBus, where the view registers itself while it is being constructed. Once a delete has been
 * handled, the deleted flag makes setProgramData ignore new data until a USER_CUSTOM_GUIDE_FINISH
 * event clears it. Show, click and reset actions are reported to Analytics with the course id.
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
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.course.helper.PlanCleaner;
import daltedex.sevenmins.sport.course.plan.DefaultPlanDisplay;
import daltedex.sevenmins.sport.course.plan.NewPlanDisplay;
import daltedex.sevenmins.sport.course.plan.PlanDisplay;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.utils.LogUtils;
import daltedex.sevenmins.sport.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkoutPlanItemView extends FrameLayout {

    private static final String logTag = WorkoutPlanItemView.class.getSimpleName();
    private ImageView coverView;
    private View planView;

    protected CourseWithExerciseData courseData;
    private PlanDisplay planDisplay;
    /**
     * Set by a WORKOUT_PLAN_DELETE event and cleared only by USER_CUSTOM_GUIDE_FINISH; while true,
     * setProgramData returns without doing anything.
     */
    private boolean deleted = false;

    private View maskView;
    private RelativeLayout noPlanLayout;
    @HiUsageHelper.UsageSourceDef
    private String clickSource;
    /**
     * Built once in setupListeners and shared by every cover load in setProgramData; it reads
     * courseData, so the course must be set before a load starts.
     */
    private RequestListener<String, Bitmap> glideListener;


    public WorkoutPlanItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutPlanItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutPlanItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, daltedex.sevenmins.sport.R.layout.item_workout_plan, this);
        View itemContainer = findViewById(daltedex.sevenmins.sport.R.id.view_item_container);
        ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
        // Card fills the screen width minus margins, height keeps a fixed aspect ratio
        layoutParams.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 12.0F);
        // The height is a fixed fraction of the computed width, so the card keeps its aspect ratio
        // on every screen; for example, a width of 1000 px gives (int) 754.49, which is 754 px.
        layoutParams.height = (int) (layoutParams.width * 0.75449103f);
        itemContainer.setLayoutParams(layoutParams);

        bindViews();
        setupListeners();

        // The implementation is chosen once per view, and every later showCourse and reset call
        // goes to this instance.
        planDisplay = AppConfig.useNewPlanDisplay() ? new NewPlanDisplay() : new DefaultPlanDisplay();
        // planView is the inflated result of the stub; the click handler and the two state methods
        // toggle its visibility to tell the plan state from the setup state.
        planView = planDisplay.inflatePlanView((ViewStub) findViewById(daltedex.sevenmins.sport.R.id.viewStub_plan_doing));
    }

    /**
     * Undoes the registration made during construction; until the owner calls it, the bus keeps a
     * reference to this view and keeps sending it events.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        coverView = (ImageView) findViewById(daltedex.sevenmins.sport.R.id.riv_workout_plan_program);
        maskView = findViewById(daltedex.sevenmins.sport.R.id.view_mask);
        noPlanLayout = (RelativeLayout) findViewById(daltedex.sevenmins.sport.R.id.rl_workout_plan_no_plan);
    }

    private void setupListeners() {
        setOnClickListener((view) -> {
            // The plan state is checked first; if neither the plan view nor the no-plan layout is
            // visible, for example before either state method has run, the tap does nothing.
            if (planView.getVisibility() == VISIBLE) {
                openPlan();
            } else if (noPlanLayout.getVisibility() == VISIBLE) {
                openSetup();
            }
        });
        glideListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String url, Target<Bitmap> target, boolean b) {
                return handleException(e, url, target, b);
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                return handleResourceReady(bitmap, s, target, b, b1);
            }

            public boolean handleException(Exception e, String url, Target<Bitmap> target, boolean b) {
                // A null exception is logged with an empty message instead of being dereferenced.
                String error = e == null ? "" : e.getMessage();
                LogUtils.INSTANCE.onLoadResult(logTag + courseData.getCourseId(), false, courseData.getCourseId(), clickSource, error);
                // The darkening mask is shown only over a cover that actually loaded; on failure
                // it is hidden so it does not cover the placeholder.
                maskView.setVisibility(GONE);
                // Returning false in both callbacks leaves Glide's own handling in place, so the
                // bitmap or the placeholder still gets set on coverView.
                return false;
            }

            public boolean handleResourceReady(Bitmap resource, String s, Target<Bitmap> target, boolean b, boolean b1) {
                LogUtils.INSTANCE.onLoadResult(logTag + courseData.getCourseId(), true, courseData.getCourseId(), clickSource, "");
                maskView.setVisibility(VISIBLE);
                return false;
            }
        };
        EventBus.getDefault().register(this);
    }

    public boolean isActive() {
        return !deleted;
    }

    public void setProgramData(CourseWithExerciseData dataCourse) {
        // Null data is dropped, and after a delete the card stays in the no-plan state even if the
        // caller pushes fresh course data.
        if (dataCourse == null || deleted) return;
        courseData = dataCourse;
        planDisplay.showCourse(dataCourse);

        LogUtils.INSTANCE.onLoadStart(logTag + dataCourse.getCourseId());
        Glide.with(getContext())
                .load(dataCourse.getCoverUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(daltedex.sevenmins.sport.R.drawable.hi_default_place_holder_gray)
                .centerCrop()
                .listener(glideListener)
                .into(coverView);
        // Switching visibility here is what makes later taps go to openPlan rather than openSetup.
        noPlanLayout.setVisibility(GONE);
        planView.setVisibility(VISIBLE);
        Map<String, String> params = getCommonParam();
        params.put("state", "plan");
        Analytics.trackEvent("workout_plan_show", params);
    }

    public void setCourseClickSource(@HiUsageHelper.UsageSourceDef String source) {
        this.clickSource = source;
    }

    public void showNoPlanState() {
        planView.setVisibility(GONE);
        noPlanLayout.setVisibility(VISIBLE);
        // This load has no listener attached, so the mask keeps whatever visibility the last cover
        // load left it with.
        Glide.with(getContext())
                .load(daltedex.sevenmins.sport.R.drawable.workout_plan_no_plan)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(daltedex.sevenmins.sport.R.drawable.hi_default_place_holder_gray)
                .centerCrop()
                .into(coverView);

        Map<String, String> params = getCommonParam();
        params.put("state", "setup");
        Analytics.trackEvent("workout_plan_show", params);
    }

    /**
     * Each of the three subscribers takes every CommonEvent and acts only on its own constant;
     * Subscribe with the MAIN thread mode runs them on the UI thread, so they can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reset(CommonEvent event) {
        if (event == CommonEvent.WORKOUT_PLAN_RESET) {
            // The reset is skipped when no course has been set; otherwise the course is saved even
            // when it has no challenge record.
            if (courseData != null) {
                planDisplay.reset();
                ChallengeRecord record = courseData.getChallengeCourseBean();
                if (record != null) {
                    record.setState(0);
                    record.setUserStop(true);
                    record.setStagePos(0);
                }
                ChallengeRepository.getInstance().saveCourse(courseData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delete(CommonEvent event) {
        if (event == CommonEvent.WORKOUT_PLAN_DELETE) {
            // The flag is set before showNoPlanState so that any setProgramData call made while
            // the plan is being cleared is ignored.
            deleted = true;
            showNoPlanState();
            PlanCleaner.clearPlan();
            PreferenceStore.getInstance().putLong("workout_plan_delete_time", System.currentTimeMillis());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetDetele(CommonEvent event) {
        if (event == CommonEvent.USER_CUSTOM_GUIDE_FINISH) {
            deleted = false;
        }
    }

    private void openSetup() {
        ActivityStackManager.getInstance().openPlanSetup(getContext());

        Map<String, String> params = getCommonParam();
        params.put("state", "setup");
        Analytics.trackEvent("workout_plan_click", params);
    }

    private void openPlan() {
        if (courseData != null) {
            if (!TextUtils.isEmpty(clickSource)) {
                HiUsageHelper.clickCard(courseData, clickSource);
            }
            ActivityStackManager.getInstance().startCourse(getContext(), courseData.getCourseId(), courseData.getCourseType(), clickSource);
            // Requires the view's context to be an Activity, because the cast throws otherwise.
            ActivityStackManager.getInstance().applyTransition((Activity) getContext());

            Map<String, String> params = getCommonParam();
            params.put("state", "plan");
            Analytics.trackEvent("workout_plan_click", params);
        }
    }

    @Nonnull
    public Map<String, String> getCommonParam() {
        // A new map is built on each call, so callers can add a "state" entry without affecting
        // one another; it is empty when no course is set.
        Map<String, String> map = new HashMap<>();
        if (courseData != null) {
            map.put("course_id", courseData.getCourseId());
        }
        return map;
    }
}
