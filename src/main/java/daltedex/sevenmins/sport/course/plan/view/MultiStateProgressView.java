package daltedex.sevenmins.sport.course.plan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.bean.StateBlock;

public class MultiStateProgressView extends View {

    public interface SourceDrawer {
        void drawConnector(int position, Canvas canvas, Point start, Point end, @ProgressState int state);

        void drawState(int position, Canvas canvas, Rect rect, @ProgressState int state);

        StateBlock getStateBean(@ProgressState int state);
    }

    /**
     * Holds the block count and the completed count; setProgress changes progress in place, so the
     * caller's PlanData object changes too.
     */
    public static class PlanData {
        int total;
        int progress;

        public PlanData(int progressCount, int total) {
            this.total = total;
            this.progress = progressCount;
        }
    }

    public @interface ProgressState {
        int DONE = 0;
        int DOING = 1;
        int TODO = 2;
    }

    private static final String TAG = MultiStateProgressView.class.getSimpleName();

    private PlanData planData;

    private SourceDrawer sourceDrawer;
    /**
     * With this on, the first unfinished block is drawn as doing. Changing it does not invalidate,
     * so it takes effect at the next draw.
     */
    private boolean doingEnable = true;
    private Rect clipRect = new Rect();
    private Point startPoint = new Point();
    private Point endPoint = new Point();


    public MultiStateProgressView(Context context) {
        super(context);
    }

    public MultiStateProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlanData(PlanData planData) {
        this.planData = planData;
        invalidate();
    }

    public void setDoingEnable(boolean enable) {
        doingEnable = enable;
    }

    public void setProgress(int progressCount) {
        if (planData != null) {
            planData.progress = progressCount;
        }
        invalidate();
    }

    public void setSourceDrawer(SourceDrawer sourceDrawer) {
        this.sourceDrawer = sourceDrawer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing plan or a total of zero or less draws nothing, which also keeps the gap
        // division below from seeing a negative count.
        if (planData == null || planData.total <= 0) {
            return;
        }

        int pieces = planData.total;

        // Progress is clamped to the range 0 to total, so total 5 with progress 7 draws five done
        // blocks, and progress -1 draws none.
        int doneCount = planData.progress < 0 ? 0 : planData.progress > pieces ? pieces : planData.progress;
        int todoCount = pieces - doneCount - (doingEnable && doneCount < pieces ? 1 : 0);

        StateBlock doneBlock = sourceDrawer.getStateBean(ProgressState.DONE);
        StateBlock doingBlock = sourceDrawer.getStateBean(ProgressState.DOING);
        StateBlock todoBlock = sourceDrawer.getStateBean(ProgressState.TODO);

        // remaining width is spread evenly over the gaps between the blocks
        float sourcesWidth = (doingEnable && doneCount < pieces ? doingBlock.getWidth() : 0) + (doneCount * doneBlock.getWidth() + todoCount * todoBlock.getWidth());
        // For example, width 500 with five 60-wide blocks gives (500 - 300) / 4 = 50 per gap. With
        // one block the float division does not throw, and the result is never used because no
        // connector is drawn.
        int margin_trail = (int) ((getWidth() - sourcesWidth) / (pieces - 1));

        int index = 0;

        int centerY = getHeight() / 2;
        for (int position = 0; position < pieces; position++) {
            StateBlock traversalSource;
            @ProgressState int state;
            if (position < doneCount) {
                state = (ProgressState.DONE);
                traversalSource = doneBlock;
            } else if (position == doneCount && doingEnable) {
                state = (ProgressState.DOING);
                traversalSource = doingBlock;
            } else {
                state = (ProgressState.TODO);
                traversalSource = todoBlock;
            }
            // The block is centred vertically and starts at the running x offset. The rect and
            // points are reused fields, so drawing allocates nothing.
            clipRect.set(index, centerY - traversalSource.getHeight() / 2, index + traversalSource.getWidth(), centerY + traversalSource.getHeight() / 2);
            // Positions passed to the drawer are 1-based.
            sourceDrawer.drawState(position + 1, canvas, clipRect, state);
            index += traversalSource.getWidth();

            // A connector follows every block except the last and takes the state of the block on
            // its left.
            if (position + 1 < pieces) {
                startPoint.set(index, centerY);
                endPoint.set(index + margin_trail, centerY);
                sourceDrawer.drawConnector(position + 1, canvas, startPoint, endPoint, state);
                index += margin_trail;
            }
        }
    }
}
