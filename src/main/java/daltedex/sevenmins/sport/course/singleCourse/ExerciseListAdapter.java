/*
 * Builds a list where position 0 is the course header and positions 1 to n show actions 0 to n-1
 * of the exercise. The header hosts a start button that is set from outside through
 * setTopDownloadButton, and the adapter moves that button into the header's container on each
 * header bind. Both the scroll listener and the header bind feed notifyStartButtonVisible. That
 * method passes a visibility to the listener only when it differs from the last one sent, so the
 * listener hears each change once.
 */
package daltedex.sevenmins.sport.course.singleCourse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.course.singleCourse.download.CourseDownloadStateIndexButton;

/**
 * The single course page list: a header (cover, name, description and the start button) and one
 * row per action. It tells when the header's start button scrolls in or out of view.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface StartButtonVisibleListener {
        void onVisibleChanged(boolean visible);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ACTION = 1;

    private final Context context;
    private final FitExerciseExt exercise;
    private final String from;
    private StartButtonVisibleListener startButtonVisibleListener;
    private CourseDownloadStateIndexButton topDownloadButton;
    /**
     * A Boolean, so that null means nothing has been sent yet, and the first report goes out
     * whatever its value.
     */
    private Boolean startButtonVisible;

    public ExerciseListAdapter(Context context, FitExerciseExt exercise, String from) {
        this.context = context;
        this.exercise = exercise;
        this.from = from;
    }

    public void setStartButtonVisibleListener(StartButtonVisibleListener listener) {
        this.startButtonVisibleListener = listener;
    }

    public void setTopDownloadButton(CourseDownloadStateIndexButton button) {
        this.topDownloadButton = button;
        // Rebinds the header so the new button is placed into its container.
        notifyItemChanged(0);
    }

    /**
     * Reports the start button visible while the header row is on screen.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    // Counts as visible while any part of the header row is the first visible
                    // item. Once row 2 is first, false is reported.
                    notifyStartButtonVisible(((LinearLayoutManager) lm).findFirstVisibleItemPosition() == 0);
                }
            }
        };
    }

    private void notifyStartButtonVisible(boolean visible) {
        // Repeats are dropped: with true cached, more scrolls that report true send nothing. With
        // no listener set, nothing is cached either, so the first report after a listener is set
        // still goes out.
        if (startButtonVisibleListener != null && (startButtonVisible == null || startButtonVisible != visible)) {
            startButtonVisible = visible;
            startButtonVisibleListener.onVisibleChanged(visible);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        return position == 0 ? TYPE_HEADER : TYPE_ACTION;
    }

    @Override
    public int getItemCount() {
        // The header is always one row, so a null exercise gives a count of 1 and no action rows.
        return 1 + (exercise == null ? 0 : exercise.getActionCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_single_course_header : R.layout.item_single_course_action;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        if (position == 0) {
            if (exercise != null) {
                ((TextView) item.findViewById(R.id.tv_course_name)).setText(exercise.getName());
                ((TextView) item.findViewById(R.id.tv_course_desc)).setText(exercise.getDescription());
                Glide.with(context).load(exercise.getCoverUrl())
                        .placeholder(R.drawable.hi_default_place_holder_gray)
                        .into((ImageView) item.findViewById(R.id.iv_course_cover));
            }
            FrameLayout buttonContainer = (FrameLayout) item.findViewById(R.id.fl_start_button);
            // A view can have only one parent, and addView throws IllegalStateException while it
            // still has one, so the button is detached first. A button already in this container
            // is left where it is, so rebinding never adds it twice.
            if (topDownloadButton != null && topDownloadButton.getParent() != buttonContainer) {
                if (topDownloadButton.getParent() instanceof ViewGroup) {
                    ((ViewGroup) topDownloadButton.getParent()).removeView(topDownloadButton);
                }
                buttonContainer.addView(topDownloadButton);
            }
            // The header is being bound for display, so it is reported visible.
            notifyStartButtonVisible(true);
        } else {
            // Subtracting 1 skips the header row. A null action shows an empty name and 0 seconds.
            FitCourseAction action = exercise.getActionAt(position - 1);
            ((TextView) item.findViewById(R.id.tv_action_name)).setText(action == null ? "" : action.getName());
            ((TextView) item.findViewById(R.id.tv_action_duration)).setText(
                    context.getString(R.string.action_duration_seconds, action == null ? 0 : action.getDuration()));
        }
    }
}
