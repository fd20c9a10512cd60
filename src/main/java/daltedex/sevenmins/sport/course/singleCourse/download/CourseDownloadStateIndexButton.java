package daltedex.sevenmins.sport.course.singleCourse.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

/**
 * The start button at the top of the action list: "start workout N" while idle, bytes and a bar
 * while the course files download.
 */
public class CourseDownloadStateIndexButton extends FrameLayout {

    private final View viewIdle;
    private final View viewDownloading;
    private final TextView tvDownloading;
    private final ProgressBar pbDownloading;
    private final TextView tvIndex;

    public CourseDownloadStateIndexButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_course_download_index_button, this, true);
        viewIdle = findViewById(R.id.view_download_idle);
        viewDownloading = findViewById(R.id.view_download_progress);
        tvDownloading = (TextView) findViewById(R.id.tv_download_hint);
        pbDownloading = (ProgressBar) findViewById(R.id.pb_download_res);
        tvIndex = (TextView) findViewById(R.id.tv_workout_index);
    }

    /**
     * The one-based number of the workout the button starts.
     */
    public void setWorkoutIndex(int index) {
        tvIndex.setText(getContext().getString(R.string.start_workout_index, index));
    }

    public View getViewIdle() {
        return viewIdle;
    }

    public View getViewDownloading() {
        return viewDownloading;
    }

    public TextView getTvDownloading() {
        return tvDownloading;
    }

    public ProgressBar getPbDownloading() {
        return pbDownloading;
    }
}
