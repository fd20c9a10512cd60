/*
 * Shows plan progress as the course name, a "days done of total" line and a progress bar, all
 * taken from the course's challenge record. inflatePlanView must run first, because it finds the
 * views the other methods write to. showCourse keeps the stage count so that reset can redraw with
 * the same total.
 */
package daltedex.sevenmins.sport.course.plan;

import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

/**
 * Plan progress as the course name, "day X of N" and a progress bar.
 */
public class DefaultPlanDisplay implements PlanDisplay {

    private TextView nameView;
    private TextView progressText;
    private ProgressBar progressBar;
    private int stageCount;

    @Override
    public View inflatePlanView(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_plan_display_default);
        View view = stub.inflate();
        nameView = (TextView) view.findViewById(R.id.tv_plan_name);
        progressText = (TextView) view.findViewById(R.id.tv_plan_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_plan_progress);
        return view;
    }

    @Override
    public void showCourse(CourseWithExerciseData course) {
        nameView.setText(course.getName());
        ChallengeRecord record = course.getChallengeCourseBean();
        // With no challenge record, the display shows 0 of 0.
        stageCount = record != null ? record.getStageCount() : 0;
        showProgress(record != null ? record.getStagePos() : 0);
    }

    @Override
    public void reset() {
        showProgress(0);
    }

    private void showProgress(int done) {
        // The max is at least 1, so an empty plan still has a valid bar and shows it empty. For
        // example, 3 done of 7 sets max 7 and progress 3.
        progressBar.setMax(Math.max(stageCount, 1));
        progressBar.setProgress(done);
        // The string gets the days done first and then the total, for example 3 and 7.
        progressText.setText(progressText.getContext().getString(R.string.plan_progress_days, done, stageCount));
    }
}
