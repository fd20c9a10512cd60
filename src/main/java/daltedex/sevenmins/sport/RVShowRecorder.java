/*
 * Tracks how visible each RecyclerView item is and reports an item's course each time it goes from
 * hidden to completely shown. Visibility is recomputed when scrolling becomes idle and once after
 * a global layout; the constructor registers that one-shot layout listener and reattachListener
 * registers it again. A VisibilityProvider caps the visibility of the whole list and supplies the
 * share info passed to HiUsageHelper.showCard. A recorder can hold child recorders: its idle
 * refresh also updates each child, and reportChildrenCompleted reports their completely visible
 * items again.
 */
package daltedex.sevenmins.sport;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RVShowRecorder extends RecyclerView.OnScrollListener{


    private static final String TAG = RVShowRecorder.class.getSimpleName();

    private RVShowRecorder parent;
    /**
     * Created by addChild on first use; children are updated after this recorder's own items on
     * each idle refresh.
     */
    private List<RVShowRecorder> childRecorders;

    /**
     * Pairs a course with its usage source, the two arguments reportCourse passes to
     * HiUsageHelper.showCard.
     */
    public static class CourseShareInfo {
        FitCourse course;
        String source;
        public CourseShareInfo(@Nonnull FitCourse course, @HiUsageHelper.UsageSourceDef String source) {
            this.course = course;
            this.source = source;
        }
    }
    public interface VisibilityProvider {
        /**
         * 返回 itemVisible，provider 可以据此决定是否需要触发完成事件
         */
        ItemVisible getVisibility();

        CourseShareInfo getShareInfo(int position);
    }

    /**
     * Ordered from hidden, through partly shown, to fully shown; used both for each item and as
     * the provider's cap on the whole list.
     */
    public enum ItemVisible {
        dismiss, part, complete
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private VisibilityProvider provider;

    /**
     * Keyed by adapter position and created on the first update that finds visible items; entries
     * are never removed, only reset to dismiss once their position leaves the visible range.
     */
    private ArrayMap<Integer, ItemState> itemStates;

    public static class ItemState {
        private interface CompleteCallback {
            void onComplete(int position);
        }

        /**
         * Keeps only the last dismiss or complete value, because part updates leave it unchanged;
         * so complete, part, complete does not report again until the item has been dismissed.
         */
        private ItemVisible latestVisible = ItemVisible.dismiss;
        private ItemVisible visible;
        private int position;

        ItemState(ItemVisible visible, int position) {
            this.visible = visible;
            this.position = position;
        }

        /**
         * Fires the callback only on a dismiss-to-complete edge: dismiss, part, complete fires
         * once at complete, while complete, part, complete fires nothing.
         */
        void update(@Nonnull ItemVisible v, CompleteCallback callback) {
            visible = v;
            if (latestVisible == ItemVisible.dismiss
                && visible == ItemVisible.complete
                && callback != null)
            {
                callback.onComplete(position);
            }

            if (v == ItemVisible.dismiss || v == ItemVisible.complete) {
                latestVisible = v;
            }
        }

        @Override
        public String toString() {
            return "{" +
                "latestVisible=" + latestVisible +
                ", visible=" + visible +
                '}';
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state triggers a recount, so positions are sampled once the list stops
        // moving; the layout manager is resolved here if it was not a LinearLayoutManager when the
        // constructor ran.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (layoutManager == null) {
                final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    layoutManager = (LinearLayoutManager) manager;
                }
            }
            refreshVisibility();
        }
    }

    private void refreshVisibility() {
        if (layoutManager != null) {

            // update item visibilities
            updateItemStates();

            // replicate changes to children RVShowRecorders
            updateChildStates();

        }
    }

    private void updateItemStates() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();

            // NO_POSITION means nothing is laid out, for example with an empty adapter, so
            // existing states are left untouched.
            if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                return;
            }

            if (itemStates == null) {
                itemStates = new ArrayMap<>();
            }

            // reset items that is no longer visible
            for (Map.Entry<Integer, ItemState> entry : itemStates.entrySet()) {
                int position = entry.getKey();
                if (position < firstVisible || position > lastVisible) {
                    ItemState itemState = entry.getValue();
                    // No callback is needed, since moving to dismiss can never complete a
                    // dismiss-to-complete edge.
                    itemState.update(ItemVisible.dismiss, null);
                }
            }

            // Without a provider the list counts as fully shown; a provider that returns null
            // counts as hidden.
            ItemVisible originVisibility;
            if (provider != null) {
                originVisibility = provider.getVisibility();
            } else {
                originVisibility = ItemVisible.complete;
            }
            if (originVisibility == null) {
                originVisibility = ItemVisible.dismiss;
            }

            // update visibility of current visible items
            for (int i = firstVisible; i <= lastVisible; i++) {
                ItemVisible v;

                // Example: visible 3..7 and completely visible 4..6 under a complete cap give 3
                // part, 4 to 6 complete and 7 part.
                if (originVisibility == ItemVisible.complete) {
                    v = ItemVisible.part;
                    if (i >= firstComplete && i <= lastComplete) {
                        // only a completely visible item can become completely visible
                        v = ItemVisible.complete;
                    }
                } else if (originVisibility == ItemVisible.part) {
                    v = ItemVisible.part;
                } else {
                    v = ItemVisible.dismiss;
                }
                ItemState itemState = itemStates.get(i);
                // A new state starts with latestVisible dismiss, so an item first seen completely
                // visible is reported at once.
                if (itemState == null) {
                    itemState = new ItemState(v, i);
                    itemStates.put(i, itemState);
                }

                // Share info is fetched from the provider by position at the moment the edge
                // fires.
                itemState.update(v, position -> {
                    if (provider != null) {
                        CourseShareInfo info = provider.getShareInfo(position);
                        reportCourse(info);
                    }
                });
            }
        }
    }

    /**
     * If the layout manager is not yet a LinearLayoutManager, every update is skipped until an
     * idle scroll finds one.
     */
    public RVShowRecorder(@Nonnull RecyclerView recyclerView, VisibilityProvider provider, RVShowRecorder parent) {
        this.recyclerView = recyclerView;
        this.provider = provider;
        this.parent = parent;

        // 设置 LayoutManager
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) manager;
        }

        // 注册布局就绪监听器
        registerLayoutListener();
    }

    /**
     * The listener removes itself after its first call, so each registration gives exactly one
     * update after the next layout pass.
     */
    private void registerLayoutListener() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RVShowRecorder.this.onLayoutReady();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void reportCourse(CourseShareInfo courseShareInfo) {
        if (courseShareInfo != null) {
            HiUsageHelper.showCard(courseShareInfo.course, courseShareInfo.source);
        }
    }

    // Reports every item that is currently completely visible
    public void reportCompletedItems() {
        if (itemStates != null && provider != null) {
            for (Map.Entry<Integer, ItemState> entry : itemStates.entrySet()) {
                ItemState state = entry.getValue();
                // This ignores latestVisible, so an item already reported on its edge is reported
                // again here.
                if (state.visible == ItemVisible.complete) {
                    CourseShareInfo info = provider.getShareInfo(state.position);
                    reportCourse(info);
                }
            }
        }
    }

    /**
     * Unlike an idle refresh, this updates only this recorder's own items and not its children.
     */
    private void onLayoutReady() {
        updateItemStates();
    }

    /**
     * Reports the completely visible items of every child RVShowRecorder.
     */
    public void reportChildrenCompleted() {
        if (childRecorders != null) {
            for (RVShowRecorder recorder :
                childRecorders) {
                recorder.reportCompletedItems();
            }
        }
    }

    public void reattachListener() {
        registerLayoutListener();
    }

    /**
     * Positions never seen default to dismiss, as does every position before the first update.
     */
    public ItemVisible getItemVisible(int position) {
        if (itemStates != null) {
            ItemState state = itemStates.get(position);
            if (state != null) {
                return state.visible;
            }
        }
        return ItemVisible.dismiss;
    }

    /**
     * Duplicates are not checked, so a child added twice is updated and reported twice.
     */
    public void addChild(RVShowRecorder recorder) {
        if (childRecorders == null) {
            childRecorders = new ArrayList<>();
        }
        childRecorders.add(recorder);
    }

    /**
     * Calls updateItemStates directly, so only direct children are updated and grandchildren are
     * not.
     */
    private void updateChildStates() {
        if (childRecorders != null) {
            for (RVShowRecorder recorder :
                childRecorders) {
                recorder.updateItemStates();
            }
        }
    }


}
