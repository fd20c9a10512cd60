/*
 * Wraps a FitCourse as an exercise source for either the whole course or one sub-course of a
 * multi-course. The factories copy the course into a new instance; the sub-course form also
 * attaches a fresh sub-course copy and its index. isMultiCourse decides whether counts, the
 * wrapper and content come from the sub-course or the course. The action list is set separately,
 * and fillActionDuration pairs it with that content to copy durations.
 */
package com.daltedex.fit.bean;

import android.text.TextUtils;

import com.daltedex.fit.course.exercise.ExerciseCourseSource;

import java.io.Serializable;
import java.util.List;

public class FitExerciseExt extends FitCourse implements ExerciseCourseSource, Serializable {
    FitSubCourse subCourse;
    private List<FitCourseAction> actionList;
    private int subCourseIndex;

    /**
     * Leaves subCourse null, so isValid fails if the course reports itself as multi.
     */
    public static FitExerciseExt create(FitCourse source) {
        FitExerciseExt exerciseExt = new FitExerciseExt();
        exerciseExt.copyFrom(source);
        return exerciseExt;
    }

    public static FitExerciseExt create(FitCourse course, int subCourseIndex, FitSubCourse subCourse) {
        FitExerciseExt exerciseExt = new FitExerciseExt();
        exerciseExt.copyFrom(course);

        // The sub-course is copied into a new object, but its copyFrom shares lists and the target
        // array by reference.
        FitSubCourse videoCourse = new FitSubCourse();
        videoCourse.copyFrom(subCourse);
        exerciseExt.setSubCourse(videoCourse);
        exerciseExt.setSubCourseIndex(subCourseIndex);

        return exerciseExt;
    }

    public String getSubCourseId() {
        return subCourse == null ? "" : subCourse.getSubCourseId();
    }

    public FitSubCourse getSubCourse() {
        return subCourse;
    }

    public void setSubCourse(FitSubCourse subCourse) {
        this.subCourse = subCourse;
    }

    /**
     * For a multi-course this returns the sub-course, which is null if none was attached.
     */
    public FitCourseBaseWrapper getCourseWrapper() {
        return isMultiCourse() ? subCourse : this;
    }

    public FitCourse getCourse() {
        return this;
    }

    @Override
    public boolean isValid() {
        // Requires a non-empty course id, a sub-course whenever the course is multi, and at least
        // one counted action.
        boolean validExercise = !TextUtils.isEmpty(getCourseId()) &&
                (!isMultiCourse() || subCourse != null) &&
                getActionCount() > 0;

        return validExercise;
    }

    @Override
    public int getActionCount() {
        // Counts content entries, not actionList, so it can be positive while no actions are set.
        if (!isMultiCourse()) {
            return super.getActionCount();
        }

        return subCourse != null ? subCourse.getActionCount() : 0;
    }

    /**
     * A negative or too-large position, or an unset list, gives null instead of throwing.
     */
    public FitCourseAction getActionAt(int pos) {
        if (actionList != null && pos >= 0 && pos < actionList.size()) {
            return actionList.get(pos);
        }

        return null;
    }

    public List<FitCourseAction> getActionList() {
        return actionList;
    }

    public void setActionList(List<FitCourseAction> actionList) {
        this.actionList = actionList;
    }


    public void setActionList(List<FitCourseAction> actionList, boolean fillDuration) {
        this.actionList = actionList;

        if (fillDuration) {
            fillActionDuration();
        }
    }

    public int getChallengeIndex() {
        return getSubCourseIndex();
    }


    public int getSubCourseIndex() {
        return subCourseIndex;
    }


    public void setSubCourseIndex(int subCourseIndex) {
        this.subCourseIndex = subCourseIndex;
    }


    public void fillActionDuration() {
        List<FitCourseContent> contents;

        if (isMultiCourse()) {
            contents = subCourse == null ? null : subCourse.getActionContentList();
        } else {
            contents = getSubContentList();
        }

        fillActionDuration(actionList, contents);
    }


    private void fillActionDuration(List<FitCourseAction> actions, List<FitCourseContent> contents) {
        // Actions and contents are paired by index, so the lists must be the same length; for
        // example, 5 actions and 4 contents change nothing.
        if (actions == null || contents == null || contents.size() != actions.size()) {
            return;
        }

        for (int i = 0; i < contents.size(); i++) {
            FitCourseAction action = actions.get(i);
            FitCourseContent subContent = contents.get(i);

            // A pair is updated only when the ids match, and mismatches are skipped. Rest duration
            // is always copied, but duration only when positive, so a content duration of 0 keeps
            // the action's own value.
            if (TextUtils.equals(action.getActionId(), subContent.getStringId())) {
                action.setRestDuration(subContent.getRestDuration());

                if (subContent.getDuration() > 0) {
                    action.setDuration(subContent.getDuration());
                }
            }
        }
    }


    @Override
    public long getEarliestCacheTime() {
        // Lowers the course time to any earlier sub-course or action time; for example, course
        // 500, sub-course 300 and actions 400 and 200 give 200.
        long cacheTime = getUpdateTime();

        // "如果有 sub-course，取 course time 与 sub-course tiem 最早的那个"
        if (subCourse != null && cacheTime > subCourse.getUpdateTime()) {
            cacheTime = subCourse.getUpdateTime();
        }

        // "如果 sub/self course 有 actions，取/找 course time 和最早的 action的  time，然后与 course time 比较，取最早的那个"
        if (actionList != null) {
            for (FitCourseAction action : actionList) {
                cacheTime = cacheTime > action.getUpdateTime() ? action.getUpdateTime() : cacheTime;
            }
        }

        return cacheTime;
    }
}
