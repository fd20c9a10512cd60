/*
 * Lists every course the course client holds in a vertical list, and opens the tapped course.
 * onCreate copies the client's list once into courses, and the adapter reads that copy for both
 * the count and each row. Courses the client gains later therefore do not appear until the screen
 * is created again. Companion.start opens the screen. Each tap goes to
 * ActivityStackManager.startCourse with the course's id and type, and with the course library as
 * the source.
 */
package daltedex.sevenmins.sport.course.allCourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.BaseActivity;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The course library: every course the course client holds; a tap opens that course.
 */
public class AllCourseActivity extends BaseActivity {

    /**
     * Callers reach start through Companion, as for a Kotlin companion object.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void start(Context context) {
            Intent intent = new Intent(context, AllCourseActivity.class);
            // A context that is not an Activity has no task for the new screen to join. Without
            // NEW_TASK, startActivity throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private final List<FitCourse> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.all_course_title));
        // A one-time copy. Nothing notifies the adapter afterwards, so the list stays as it was at
        // creation.
        courses.addAll(FitCourseManager.getInstance().getCourses());
        RecyclerView list = (RecyclerView) findViewById(R.id.all_course_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CourseAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_course;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    private void openCourse(FitCourse course) {
        ActivityStackManager.getInstance().startCourse(this, course.getCourseId(), course.getCourseType(),
                HiUsageHelper.UsageSourceDef.COURSE_LIB);
    }

    private class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_course, parent, false);
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Read from the same copy that getItemCount measures, so every bound position is in
            // range.
            final FitCourse course = courses.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_course_name)).setText(course.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_course_desc)).setText(course.getDescription());
            // The listener is replaced on every bind, so a recycled row opens the course now shown
            // and not the one it held before.
            holder.itemView.setOnClickListener(v -> openCourse(course));
        }

        @Override
        public int getItemCount() {
            // Size of the one-time copy.
            return courses.size();
        }
    }
}
