/*
 * Shows a fixed list of course cards. newHistoryInstance copies the given courses into the
 * fragment arguments, and onCreate reads them back. The adapter binds one WorkoutHistoryV2ItemView
 * card per course, tagged with the workout-detail usage source; an empty list shows the empty
 * view.
 */
package daltedex.sevenmins.sport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutHistoryV2ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of course cards; the history form shows the courses the user has worked out with, and a
 * card opens its course.
 */
public class CourseListFragment extends BaseFragment {

    private static final String ARG_COURSES = "courses";

    private List<CourseWithExerciseData> courses;

    public static CourseListFragment newHistoryInstance(List<CourseWithExerciseData> courses) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        // The courses are copied into an ArrayList, which is Serializable, and a null list becomes
        // empty, so courses is never null later.
        args.putSerializable(ARG_COURSES, courses == null ? new ArrayList<CourseWithExerciseData>() : new ArrayList<>(courses));
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newHistoryInstance; a fragment
        // made another way has none to read.
        courses = (List<CourseWithExerciseData>) getArguments().getSerializable(ARG_COURSES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.course_list);
        View emptyView = view.findViewById(R.id.course_list_empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new CourseCardAdapter());
        // The list stays attached even when empty; only the empty view's visibility changes.
        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    private class CourseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            WorkoutHistoryV2ItemView card = new WorkoutHistoryV2ItemView(parent.getContext());
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.setCourseCardSource(HiUsageHelper.UsageSourceDef.MYWORKOUT_DETAIL);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the card.
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WorkoutHistoryV2ItemView card = (WorkoutHistoryV2ItemView) holder.itemView;
            card.setData(courses.get(position));
            // Every card but the last shows its divider: with 3 courses, positions 0 and 1 show it
            // and position 2 hides it.
            card.setBottomLineVisible(position < courses.size() - 1);
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }
}
