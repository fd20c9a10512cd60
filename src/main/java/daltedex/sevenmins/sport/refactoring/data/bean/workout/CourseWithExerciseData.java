/*
 * Extends FitCourse with two optional attachments, a ChallengeRecord and a CourseWorkoutSummary,
 * kept in plain fields with getters and setters and left null until set. Java serialization of an
 * instance writes both fields too, so whatever objects are set in them must themselves be
 * serializable.
 */
package daltedex.sevenmins.sport.refactoring.data.bean.workout;

import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;

import java.io.Serializable;

public class CourseWithExerciseData extends FitCourse implements Serializable {

    private ChallengeRecord challengeCourseBean;
    private CourseWorkoutSummary courseWorkoutInfoBean;

    public ChallengeRecord getChallengeCourseBean() {
        return challengeCourseBean;
    }

    public void setChallengeCourseBean(ChallengeRecord challengeCourseBean) {
        this.challengeCourseBean = challengeCourseBean;
    }

    public CourseWorkoutSummary getCourseWorkoutInfoBean() {
        return courseWorkoutInfoBean;
    }

    public void setCourseWorkoutInfoBean(CourseWorkoutSummary courseWorkoutInfoBean) {
        this.courseWorkoutInfoBean = courseWorkoutInfoBean;
    }
}
