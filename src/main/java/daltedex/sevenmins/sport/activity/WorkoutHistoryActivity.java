/*
 * Shows the user's workout history. It loads the courses from WorkoutHistoryRepository on a
 * database executor and then places a CourseListFragment into contentFrame. It records analytics
 * on show and on both back paths, and removes itself from ActivityStackManager whenever finish
 * runs.
 */
package daltedex.sevenmins.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.DatabaseExecutors;
import daltedex.sevenmins.sport.fragment.CourseListFragment;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.domain.workout.WorkoutHistoryRepository;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.utils.StatusBarUtils;

import java.util.List;

public class WorkoutHistoryActivity extends BBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WorkoutHistoryActivity.class));
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the load starts, because showCourses replaces into
        // R.id.contentFrame from this layout.
        setContentView(R.layout.activity_history);
        loadHistory();
        Analytics.recordEvent("ACTIVITY_HISTORY", "SHOW");
        setupToolbar();
        setupStatusBar();
    }

    @Override
    public void finish() {
        super.finish();
        // Toolbar back calls finish directly, and the default system back also ends in finish, so
        // both paths remove this activity from the stack manager.
        ActivityStackManager.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadHistory() {
        // The task runs on DatabaseExecutors.EXECUTOR instead of AsyncTask's default executor.
        new LoadCoursesTask().executeOnExecutor(DatabaseExecutors.EXECUTOR);
    }

    private class LoadCoursesTask extends AsyncTask<String, Void, Boolean> {
        private List<CourseWithExerciseData> courses;

        @Override
        protected Boolean doInBackground(String... urls) {
            // The list is written on the background thread and read in onPostExecute on the main
            // thread; AsyncTask makes this write visible there.
            courses = WorkoutHistoryRepository.getInstance().getHistoryCourses();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isReload) {
            onCoursesLoaded(isReload);
        }

        protected void onCoursesLoaded(Boolean isReload) {
            // Skips the fragment transaction if the user already left while the query was running.
            if (!isFinishing()) {
                showCourses(courses);
            }
        }
    }

    private CourseListFragment courseListFragment;

    private void showCourses(List<CourseWithExerciseData> courses) {
        courseListFragment = CourseListFragment.newHistoryInstance(courses);
        // commitAllowingStateLoss lets the transaction go through even when the result arrives
        // after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, courseListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.recordEvent("ACTIVITY_HISTORY", "BACK");
    }

    private void setupStatusBar() {
        StatusBarUtils.setupStatusBarShadow(findViewById(R.id.statusBar_shadow), this);
    }

    private void setupToolbar() {
        TextView toolbarTitleTv = (TextView) findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.toolbarTitleTv);
        toolbarTitleTv.setText(R.string.hi_my_workouts);
        findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.toolbarBackBtn).setOnClickListener(v -> {
            // Toolbar back records a bbase usage event and an Analytics event, while system back
            // records only the Analytics one.
            bbase.usage().record("ALL_COURSE_ACTIVITY_CLOSE", "toolbar_back");
            Analytics.recordEvent("ACTIVITY_HISTORY", "BACK");
            finish();
        });
    }
}
