/*
 * Animates its own height between zero and its full measured height by scaling the measured height
 * by an expansion fraction. toggle cancels any running animation and animates the fraction from
 * its current value toward 0 or 1, so a toggle midway reverses from the current height. Each
 * animation frame stores the fraction and state, sets visibility, requests layout and reports to
 * the listener.
 */
package daltedex.sevenmins.sport.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout that folds its content away and unfolds it again with an animation. It starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        /**
         * @param expansionFraction 0 when collapsed, 1 when expanded
         * @param state             one of {@link State}
         */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private static final long DURATION = 300;

    private float expansion;
    private int state = State.COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        // A layout still animating open counts as expanded, so a toggle during expansion collapses
        // it.
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void toggle() {
        if (animator != null) {
            // Cancelling first keeps the old animator from updating the fraction alongside the new
            // one.
            animator.cancel();
        }
        final float target = isExpanded() ? 0f : 1f;
        final int movingState = target > 0 ? State.EXPANDING : State.COLLAPSING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Only the frame that lands exactly on the target reports the end state; every earlier
            // frame reports the moving state.
            setExpansion(value, value == target ? (target > 0 ? State.EXPANDED : State.COLLAPSED) : movingState);
        });
        // Set before the first frame so that isExpanded answers for the new direction right away.
        state = movingState;
        animator.start();
    }

    private void setExpansion(float expansion, int state) {
        this.expansion = expansion;
        this.state = state;
        // Gone only when fully collapsed, so at fraction 0 the content takes no space and gets no
        // touches.
        setVisibility(state == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts gone to match the starting fraction of 0.
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children measure at full size and only the reported height shrinks. Example: a full
        // height of 200 px at fraction 0.25 gives 50 px.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
