/*
 * Static helpers that record course usage and onboarding analytics. The card, preview, play and
 * done methods all go through track, which builds a usage record from the course id, name and type
 * plus the source tag and records it under a fixed event key. Card shows and clicks also increment
 * local counters. The remaining methods send small parameter maps straight to Analytics.
 */
package daltedex.sevenmins.sport.refactoring.common;

import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.helper.CounterHelper;
import daltedex.sevenmins.sport.refactoring.domain.logic.usage.CourseUsageBuilder;

import java.util.HashMap;
import java.util.Map;

public class HiUsageHelper {

    private static final String TAG = HiUsageHelper.class.getSimpleName();

    public static final String KEY_SOURCE = "source";
    public static final String KEY_COURSE_ID = "course_id";

    /**
     * Source tags passed as via to mark where a course was shown, opened or played.
     */
    public @interface UsageSourceDef {
        String HOME_PLAN = "home_plan";
        String MYWORKOUT = "myworkout";
        String MYWORKOUT_DETAIL = "myworkout_detail";
        String SUGGEST = "suggest";
        String COURSE_LIB = "course_lib";
        String GUIDE_GENERATE = "guide_generate";
        String OPERATION = "operation";
        String DONE = "done";
        String NOTI = "noti";
    }

    public static void showCard(FitCourse course, @UsageSourceDef String via) {
        track(course, via, "course_card_show");
        // The counter is incremented even when course is null, because only track checks for null.
        CounterHelper.Counter.getInstance().add("course_show", 1);
    }

    public static void clickCard(FitCourse course, @UsageSourceDef String via) {
        track(course, via, "course_card_click");
        CounterHelper.Counter.getInstance().add("course_click", 1);
    }

    public static void preview(FitCourse course, @UsageSourceDef String via) {
        track(course, via, "course_preview");
    }

    public static void play(FitCourse course, @UsageSourceDef String via) {
        track(course, via, "course_play");
    }

    /**
     * A null course is skipped without recording; key becomes the event name and via is stored
     * under KEY_SOURCE.
     */
    public static void track(FitCourse course, @UsageSourceDef String via, String key) {
        if (course != null) {
            CourseUsageBuilder.UsageBuilder builder = new CourseUsageBuilder.UsageBuilder(course);
            builder.withCourseId().withCourseName().withCourseType().put(KEY_SOURCE, via).build().record(key);
        }
    }

    /**
     * Unlike the other overload, via is used here as the event name passed to record, and no
     * source entry is added; the events map supplies the extra parameters.
     */
    public static void track(FitCourse course, String via, Map<String, Object> events) {
        if (course != null) {
            CourseUsageBuilder.UsageBuilder builder = new CourseUsageBuilder.UsageBuilder(course);
            builder.withCourseId().withCourseName().withCourseType().putAll(events).build().record(via);
        }
    }

    public static void done(FitCourse course, @UsageSourceDef String via) {
        track(course, via, "course_done");
    }

    public static void trackGoalGenerate(String targetGoal, boolean success) {
        Map<String, Object> map = new HashMap<>();
        map.put("goal", targetGoal);
        // The outcome is sent as the string "success" or "failed" rather than a boolean.
        map.put("msg", success ? "success" : "failed");
        Analytics.recordEventParams("COURSE_GUIDE_GOAL_GENERATE_CLICK", map);
    }

    public static void trackEvent(String eventName, String goal, boolean selected) {
        Map<String, Object> map = new HashMap<>();
        map.put("goal", goal);
        map.put("selected", selected);
        Analytics.recordEventParams(eventName, map);
    }

    public static void trackAbilityClick(String ability) {
        Map<String, Object> map = new HashMap<>();
        map.put("ability", ability);
        Analytics.recordEventParams("guide_v2_ability_click", map);
    }

    /**
     * Records the enum constant's name as the event value, for example "top" or "action_detail".
     */
    public static void trackSingleCourseStart(HiUsageHelper.SingleCoursePreClickType type) {
        Analytics.recordEvent("single_course_start_btn_click", type.name());
    }

    public enum SingleCoursePreClickType {
        top, bottom, action_detail
    }
}
