package daltedex.sevenmins.sport.helper;

import android.support.v7.widget.RecyclerView;

import daltedex.sevenmins.sport.refactoring.common.base.callback.PercentChangeListener;

/**
 * Follows a list's scroll over the first translateHeight pixels and reports how far the header
 * above it has collapsed: 0 at the top, 1 from translateHeight on (with whether it is complete).
 */
public class RecyclerViewExpandBinder {

    private final int translateHeight;
    private PercentChangeListener<Boolean, Float> listener;

    public RecyclerViewExpandBinder(RecyclerView recyclerView, int translateHeight) {
        this.translateHeight = translateHeight;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                notifyPercent(view.computeVerticalScrollOffset());
            }
        });
    }

    public void setOnPercentChangeListener(PercentChangeListener<Boolean, Float> listener) {
        this.listener = listener;
    }

    private void notifyPercent(int offset) {
        if (listener == null) {
            return;
        }
        float percent = translateHeight <= 0 ? 1f : Math.min(1f, Math.max(0f, offset / (float) translateHeight));
        listener.onChange(percent >= 1f, percent);
    }
}
