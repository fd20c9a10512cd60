/*
 * Pins the current day header of a TrackAdapter list over the top of a vertical list. The layout
 * manager adds a drawing decoration when it is attached to a window and removes it when detached.
 * On each frame the decoration walks back from the first visible row to the nearest header row,
 * binds one reused header holder to it, and measures and lays it out at the full list width. It
 * then draws that header over the children, shifted up by the next visible header so that one
 * header slides the other off.
 */
package daltedex.sevenmins.sport.stickyheader;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical list whose current day header (of a TrackAdapter) stays pinned at the top until the
 * next header pushes it away.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    /**
     * Created once per manager, so the add on attach and the remove on detach refer to the same
     * decoration object.
     */
    private final RecyclerView.ItemDecoration stickyDecoration = new RecyclerView.ItemDecoration() {
        // Created lazily on the first draw and rebound every frame, so no new header view is
        // inflated per frame.
        private TrackAdapter.RowHolder header;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof TrackAdapter) || parent.getChildCount() == 0) {
                return;
            }
            TrackAdapter adapter = (TrackAdapter) parent.getAdapter();
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (first == RecyclerView.NO_POSITION) {
                return;
            }
            int headerPos = first;
            // Walks up from the first visible row; if position 0 is reached without a header, the
            // check below ends the draw without pinning anything.
            while (headerPos > 0 && !adapter.isHeader(headerPos)) {
                headerPos--;
            }
            if (!adapter.isHeader(headerPos)) {
                return;
            }
            if (header == null) {
                header = adapter.onCreateViewHolder(parent, TrackAdapter.TYPE_HEADER);
            }
            adapter.onBindViewHolder(header, headerPos);
            View view = header.itemView;
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out by hand at the top of the list because this view is not a child of the
            // RecyclerView and gets no layout pass of its own.
            view.layout(0, 0, parent.getWidth(), view.getMeasuredHeight());
            // The next header pushes the pinned one up as it arrives.
            float offset = 0;
            // Starts at the second child, since the first visible row belongs to the header being
            // pinned.
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && adapter.isHeader(position)) {
                    // Example: a pinned header 40 px high and a next header whose top is at 25 px
                    // give an offset of -15, drawing the pinned header 15 px above the top; a next
                    // header at 60 px gives 0.
                    offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            view.draw(canvas);
            canvas.restore();
        }
    };

    /**
     * The single-argument LinearLayoutManager constructor gives a vertical, non-reversed layout.
     */
    public StickyHeaderLayoutManager() {
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(stickyDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(stickyDecoration);
        super.onDetachedFromWindow(view, recycler);
    }
}
