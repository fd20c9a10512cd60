/*
 * Draws plan progress as one block per day through a MultiStateProgressView, and acts as that
 * view's drawer. inflatePlanView must run first. It reads the sizes and colors, builds the three
 * StateBlocks and registers this object as the drawer. From then on the view calls getStateBean
 * for each block's size, and drawState and drawConnector to paint. showCourse passes the days done
 * and the total from the challenge record. A single Paint serves every draw call.
 */
package daltedex.sevenmins.sport.course.plan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bean.StateBlock;
import daltedex.sevenmins.sport.course.plan.view.MultiStateProgressView;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

/**
 * Plan progress as one block per day of the plan: done days filled, today ringed, later days
 * pale, joined by lines.
 */
public class NewPlanDisplay implements PlanDisplay, MultiStateProgressView.SourceDrawer {

    private TextView nameView;
    private MultiStateProgressView progressView;
    /**
     * Shared by every draw call. Each call sets its own style and color, because the call before
     * it may have left different ones.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StateBlock doneBlock;
    private StateBlock doingBlock;
    private StateBlock todoBlock;
    private int doneColor;
    private int todoColor;

    @Override
    public View inflatePlanView(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_plan_display_new);
        View view = stub.inflate();
        nameView = (TextView) view.findViewById(R.id.tv_plan_name);
        progressView = (MultiStateProgressView) view.findViewById(R.id.plan_state_progress);
        int small = view.getResources().getDimensionPixelSize(R.dimen.plan_block_size);
        // The current day uses the larger size, so its ring stands out from the rest.
        int big = view.getResources().getDimensionPixelSize(R.dimen.plan_block_size_doing);
        doneBlock = new StateBlock(small, small);
        doingBlock = new StateBlock(big, big);
        // Done and later days share the small size but are separate objects.
        todoBlock = new StateBlock(small, small);
        doneColor = ContextCompat.getColor(view.getContext(), R.color.plan_state_done);
        todoColor = ContextCompat.getColor(view.getContext(), R.color.plan_state_todo);
        progressView.setSourceDrawer(this);
        return view;
    }

    @Override
    public void showCourse(CourseWithExerciseData course) {
        nameView.setText(course.getName());
        ChallengeRecord record = course.getChallengeCourseBean();
        // With no challenge record, both counts are 0.
        int total = record != null ? record.getStageCount() : 0;
        int done = record != null ? record.getStagePos() : 0;
        progressView.setPlanData(new MultiStateProgressView.PlanData(done, total));
    }

    @Override
    public void reset() {
        progressView.setProgress(0);
    }

    @Override
    public void drawConnector(int position, Canvas canvas, Point start, Point end, int state) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Only a connector in the DONE state takes the done color. Every other state takes the
        // pale color.
        paint.setColor(state == MultiStateProgressView.ProgressState.DONE ? doneColor : todoColor);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }

    @Override
    public void drawState(int position, Canvas canvas, Rect rect, int state) {
        // Half the shorter side, so the circle fits inside the rect. For example, a 40 by 30 rect
        // gives a radius of 15.
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        if (state == MultiStateProgressView.ProgressState.DOING) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(doneColor);
            // A stroke of width 4 is centred on the outline. Pulling the radius in by 2 keeps the
            // whole ring inside the rect, so 15 becomes 13.
            radius -= 2;
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(state == MultiStateProgressView.ProgressState.DONE ? doneColor : todoColor);
        }
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, paint);
    }

    @Override
    public StateBlock getStateBean(int state) {
        // Any state other than DONE or DOING gets the pale block's size.
        if (state == MultiStateProgressView.ProgressState.DONE) {
            return doneBlock;
        } else if (state == MultiStateProgressView.ProgressState.DOING) {
            return doingBlock;
        }
        return todoBlock;
    }
}
