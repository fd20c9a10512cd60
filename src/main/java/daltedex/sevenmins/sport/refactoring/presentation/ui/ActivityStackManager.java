/*
 * Keeps a list of registered activities and opens the app's main pages. Activities join through
 * add, which ignores null and activities already in the list, and leave through remove,
 * finishActivity or clearTasks; until then the list keeps them. The start methods take an activity
 * or a context and open the main page, the guide, the login or a course page chosen by course
 * type.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.fit.bean.FitCourse;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.activity.GuideActivity;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.course.multiCourse.MultiCourseActivity;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivity;
import daltedex.sevenmins.sport.login.manager.LoginManager;
import daltedex.sevenmins.sport.refactoring.presentation.ui.activity.CourseOnlineActivity;

/**
 * Keeps the activities that register themselves and opens the app's main destinations.
 */
public class ActivityStackManager {

    /**
     * The course type value of online video courses, checked in startCourse after the multi course
     * types.
     */
    private static final int COURSE_TYPE_ONLINE = 3;

    /**
     * Activities are kept in the order they registered, and add keeps each one in the list at most
     * once.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return Holder.INSTANCE;
    }

    public void add(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every registered activity.
     */
    public void clearTasks(Context context) {
        // The list is copied and cleared before anything is finished, so a finish callback that
        // calls remove does not change the list being looped over. The activity that is the given
        // context is skipped, so the caller stays open, and activities already finishing are not
        // finished a second time.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (activity != context && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void startLogin(Activity activity, int requestCode, boolean showGuide, String from) {
        if (activity != null) {
            LoginManager.getInstance().login(activity, requestCode, from);
        }
    }

    public void startMainPage(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing main page to the front and closes the
            // pages above it, and the existing page receives the intent in onNewIntent instead of
            // a new main page being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    public void launchGuide(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, GuideActivity.class));
        }
    }

    public void openPlanSetup(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // Starting an activity from a context that is not an activity needs NEW_TASK, or the
        // platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Multi courses open their stage list, online video courses (type 3) their player, every other
     * type its single course page.
     */
    public void startCourse(Context context, String courseId, int courseType, String from) {
        // A missing context or an empty course id opens nothing.
        if (context == null || TextUtils.isEmpty(courseId)) {
            return;
        }
        // Multi course types are checked first, so a type that counts as multi never reaches the
        // online check.
        if (FitCourse.isMultiCourseType(courseType)) {
            MultiCourseActivity.start(courseId, from);
        } else if (courseType == COURSE_TYPE_ONLINE) {
            context.startActivity(CourseOnlineActivity.createIntent(context, courseId, from));
        } else {
            SingleCourseActivity.start(context, courseId, -1, from, courseType);
        }
    }

    public void applyTransition(Activity activity) {
        if (activity != null) {
            // The system fade animations replace the default transition of the start or finish
            // that came just before, so this must be called right after startActivity or finish.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private static class Holder {
        private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    }
}
