/*
 * Full-area overlay with a refresh button that swallows every touch so nothing beneath reacts, and
 * forwards clicks on btn_refresh_net to the listener set by setOnBtnRefreshClickListener.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import daltedex.sevenmins.sport.R;

public class HiRefreshView extends FrameLayout implements View.OnClickListener {
    private View refreshButton;
    private OnClickListener refreshClickListener;

    public HiRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public HiRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors reach this one, which inflates view_hi_refresh and routes the
     * button's clicks to this view's onClick.
     */
    public HiRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_hi_refresh, this);

        refreshButton = findViewById(R.id.btn_refresh_net);
        refreshButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all touches so they don't reach views underneath
        return true;
    }

    @Override
    public void onClick(View v) {
        // The listener receives the inner button as its view, not the overlay; with no listener
        // set the click does nothing.
        if (v == refreshButton) {
            if (refreshClickListener != null) {
                refreshClickListener.onClick(refreshButton);
            }
        }
    }

    public void setOnBtnRefreshClickListener(OnClickListener lis) {
        refreshClickListener = lis;
    }
}
