/*
 * Flattens an optional header view and a WorkoutData into a flat list of typed rows. The list is
 * rebuilt from scratch on each header or data change. onCreateViewHolder makes a new item view for
 * each row type and onBindViewHolder fills it from the row. Plan and ad views are tracked as they
 * are created, so release() can unregister their events and destroy their ads when the list goes
 * away. getShareInfo gives RVShowRecorder the course and click source of a row by its position.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.RVShowRecorder;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.WorkoutData;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutAdItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutExerciseItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutHistoryV2ItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutMoreItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutPlanItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutSettingItemView;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.home.WorkoutTitleItemView;

/**
 * The home workout list: the header, the plan with its menu, the recent courses, the course
 * groups of the course server with the ad card after the first group, and the link to all
 * courses. Course cards report their shows to the list's show recorder.
 */
public class WorkoutsAdapter extends RecyclerView.Adapter<WorkoutsAdapter.Holder> implements RVShowRecorder.VisibilityProvider {

    /**
     * These view type ids are also the Item.type values. TYPE_COURSE has no case of its own in
     * onCreateViewHolder and falls to the default, so a new type missing from that switch would
     * also get a course card view.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PLAN_SETTING = 1;
    private static final int TYPE_PLAN = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_HISTORY = 4;
    private static final int TYPE_COURSE = 5;
    private static final int TYPE_AD = 6;
    private static final int TYPE_MORE = 7;

    /**
     * One list row. course is null for header, title, ad and more rows, and isEmpty and
     * getShareInfo rely on that. Both plan rows carry the plan course, which is itself null when
     * there is no plan.
     */
    private static class Item {
        final int type;
        final String title;
        final CourseWithExerciseData course;
        final String source;

        Item(int type, String title, CourseWithExerciseData course, String source) {
            this.type = type;
            this.title = title;
            this.course = course;
            this.source = source;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    /**
     * Every plan view created is kept here until release(), even after RecyclerView stops using
     * it, so each one can have its events unregistered.
     */
    private final List<WorkoutPlanItemView> planViews = new ArrayList<>();
    private final List<WorkoutAdItemView> adViews = new ArrayList<>();
    /**
     * The caller's single header view. The same View object is reused as the header row each time
     * a holder for it is created.
     */
    private View headerView;
    private WorkoutData data;
    /**
     * When true, rebuild skips the two plan rows but still lists history, sections and the more
     * row.
     */
    private boolean stepHeaderOnly;

    public WorkoutsAdapter(Context context) {
        this.context = context;
    }

    public void addHeaderView(View view) {
        headerView = view;
        // Rebuilding at once puts the header row at position 0, ahead of any data rows.
        rebuild();
    }

    /**
     * stepHeaderOnly: before the guide is done only the step part of the header has data.
     */
    public void setData(WorkoutData data, boolean stepHeaderOnly) {
        this.data = data;
        this.stepHeaderOnly = stepHeaderOnly;
        rebuild();
    }

    /**
     * True while no course card is listed.
     */
    public boolean isEmpty() {
        // Plan rows count as course cards when a plan exists. A list holding only the plan
        // therefore returns false, and after clear() it returns true.
        for (Item item : items) {
            if (item.course != null) {
                return false;
            }
        }
        return true;
    }

    public void refreshStepData() {
        if (headerView != null) {
            // rebuild always puts the header first, so it is position 0 whenever headerView is
            // set. onBindViewHolder has no header case, so this adapter gives the header no new
            // data; the header view fills its own content.
            notifyItemChanged(0);
        }
    }

    /**
     * Both lists are emptied, so a second call does nothing. Views created after this call are
     * tracked again.
     */
    public void release() {
        for (WorkoutPlanItemView view : planViews) {
            view.unregisterEvents();
        }
        planViews.clear();
        for (WorkoutAdItemView view : adViews) {
            view.destroyAd();
        }
        adViews.clear();
    }

    public void clear() {
        // headerView stays set, so the next rebuild from addHeaderView or setData brings the
        // header row back.
        data = null;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Row order: header, plan setting, plan, recent title and history, then for each section its
     * title and courses, the ad after the first section, and the more row. Example: a header, a
     * plan, 2 history courses, 2 sections of 3 courses and ads on give 3 + 3 + 4 + 1 + 4 + 1 = 16
     * rows.
     */
    private void rebuild() {
        items.clear();
        if (headerView != null) {
            items.add(new Item(TYPE_HEADER, null, null, null));
        }
        if (data != null && !stepHeaderOnly) {
            // Both plan rows are added even when getPlan() is null. Binding then shows the no-plan
            // title and state.
            items.add(new Item(TYPE_PLAN_SETTING, null, data.getPlan(), null));
            items.add(new Item(TYPE_PLAN, null, data.getPlan(), HiUsageHelper.UsageSourceDef.HOME_PLAN));
        }
        if (data != null) {
            if (!data.getHistory().isEmpty()) {
                items.add(new Item(TYPE_TITLE, context.getString(R.string.workout_recent_title), null, null));
                for (CourseWithExerciseData course : data.getHistory()) {
                    items.add(new Item(TYPE_HISTORY, null, course, HiUsageHelper.UsageSourceDef.MYWORKOUT));
                }
            }
            boolean adAdded = false;
            for (WorkoutData.Section section : data.getSections()) {
                items.add(new Item(TYPE_TITLE, section.getTitle(), null, null));
                for (CourseWithExerciseData course : section.getCourses()) {
                    items.add(new Item(TYPE_COURSE, null, course, HiUsageHelper.UsageSourceDef.SUGGEST));
                }
                // shouldShowAds is asked after each section until an ad is placed. If it is false
                // after the first section and true later, the ad goes after that later section.
                if (!adAdded && SMSettings.getInstance().shouldShowAds()) {
                    items.add(new Item(TYPE_AD, null, null, null));
                    adAdded = true;
                }
            }
            // The more row appears only when at least one section exists.
            if (!data.getSections().isEmpty()) {
                items.add(new Item(TYPE_MORE, null, null, null));
            }
        }
        // The whole list is replaced, so item-level notifications cannot describe the change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                // A View can have only one parent. A header holder created again would otherwise
                // try to add a header that is still attached to its old parent.
                ViewGroup oldParent = (ViewGroup) headerView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(headerView);
                }
                view = headerView;
                break;
            case TYPE_PLAN_SETTING:
                view = new WorkoutSettingItemView(context);
                break;
            case TYPE_PLAN:
                WorkoutPlanItemView planView = new WorkoutPlanItemView(context);
                planViews.add(planView);
                view = planView;
                break;
            case TYPE_TITLE:
                view = new WorkoutTitleItemView(context);
                break;
            case TYPE_HISTORY:
                view = new WorkoutHistoryV2ItemView(context);
                break;
            case TYPE_AD:
                WorkoutAdItemView adView = new WorkoutAdItemView(context);
                adViews.add(adView);
                view = adView;
                break;
            case TYPE_MORE:
                view = new WorkoutMoreItemView(context);
                break;
            default:
                // TYPE_COURSE rows get their views here.
                view = new WorkoutExerciseItemView(context);
                break;
        }
        // These params also replace the header view's own layout params, making every row full
        // width and as tall as its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Item item = items.get(position);
        View view = holder.itemView;
        switch (item.type) {
            case TYPE_PLAN_SETTING:
                WorkoutSettingItemView settingView = (WorkoutSettingItemView) view;
                // The setting row gets the plan course, which may be null, before its title and
                // icon are chosen below.
                settingView.setCourseWithExerciseData(item.course);
                if (item.course == null) {
                    settingView.setTitle(R.string.workout_plan_no_plan_title);
                    settingView.setSettingIconVisibility(View.GONE);
                } else {
                    settingView.setTitle(R.string.workout_plan_title);
                    settingView.setSettingIconVisibility(View.VISIBLE);
                }
                break;
            case TYPE_PLAN:
                WorkoutPlanItemView planView = (WorkoutPlanItemView) view;
                // The click source is set whether or not a plan exists, so taps in the no-plan
                // state also carry HOME_PLAN.
                planView.setCourseClickSource(item.source);
                if (item.course == null) {
                    planView.showNoPlanState();
                } else {
                    planView.setProgramData(item.course);
                }
                break;
            case TYPE_TITLE:
                ((WorkoutTitleItemView) view).setTitle(item.title);
                break;
            case TYPE_HISTORY:
                WorkoutHistoryV2ItemView historyView = (WorkoutHistoryV2ItemView) view;
                historyView.setCourseCardSource(item.source);
                historyView.setData(item.course);
                break;
            case TYPE_COURSE:
                WorkoutExerciseItemView courseView = (WorkoutExerciseItemView) view;
                courseView.setCourseClickSource(item.source);
                courseView.setProgramData(item.course);
                break;
            case TYPE_AD:
                ((WorkoutAdItemView) view).refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public RVShowRecorder.ItemVisible getVisibility() {
        // This adapter reports every row as completely visible.
        return RVShowRecorder.ItemVisible.complete;
    }

    /**
     * Null for rows that are not course cards.
     */
    @Override
    public RVShowRecorder.CourseShareInfo getShareInfo(int position) {
        // Positions outside the list get null. The plan setting row holds the same course as the
        // plan row, so excluding it reports the plan once, through the plan row with its HOME_PLAN
        // source.
        if (position < 0 || position >= items.size() || items.get(position).course == null
                || items.get(position).type == TYPE_PLAN_SETTING) {
            return null;
        }
        Item item = items.get(position);
        return new RVShowRecorder.CourseShareInfo(item.course, item.source);
    }
}
