/*
 * Builds the home workout list as a RecyclerView over the program models, with a header and a
 * footer supplied to the adapter. When no workout records exist the header is a welcome layout;
 * otherwise it is a totals header filled from all records, and in both cases the header's week
 * grid shows which days this week have workouts. Users without a purchase do not see the first
 * program, and achievement names flagged as new in SharedPreferences, but not yet animated, are
 * passed to the adapter. The root view is inflated once; setupPage rebuilds the whole list on
 * first creation, on refresh(), and on resume when needsRefresh is true.
 */
package daltedex.sevenmins.sport.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.PurchaseManager;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.HomeAdapter;
import daltedex.sevenmins.sport.adapter.WeekAdapter;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WorkoutFragment extends BaseFragment {
    private RecyclerView programRecycler;
    private View rootView;
    private LinearLayout contentLayout;
    private boolean needsRefresh = false;

    /**
     * Sums duration and kcal over every stored record and counts distinct non-empty day strings.
     * For example, two records on the same day with times 7 and 14 and kcal "60" and "90" give 21
     * minutes, 150 kcal and 1 day.
     */
    private void fillTotalStats(View view) {

        long totalTime = 0;
        long totalKcal = 0;
        HashSet<String> days = new HashSet();
        TextView minutes = (TextView) view.findViewById(R.id.minutes);
        TextView circuits = (TextView) view.findViewById(R.id.circuits);
        TextView totalDays = (TextView) view.findViewById(R.id.days);
        TextView totalKcals = (TextView) view.findViewById(R.id.kcal);
        ArrayList<SMRecord> records = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        // If there are no records (null or empty), the totals stay at 0 and the day set stays
        // empty.
        if(records!=null&&records.size()>0){
            for (int i = 0;i<records.size();i++){
                SMRecord r = records.get(i);
                totalTime = totalTime + r.getDuringTime();
                // kcal is stored as text and parsed for each record; a value that is not a whole
                // number throws NumberFormatException out of this method.
                totalKcal = totalKcal + Long.parseLong(r.kcal);
                if(!TextUtils.isEmpty(r.getCurrentDay())){
                    days.add(r.getCurrentDay());
                }
            }
        }
        int totalWorkouts = WorkoutStats.getRecordCount();
        minutes.setText(""+totalTime);
        circuits.setText(""+totalWorkouts);
        totalDays.setText(""+days.size());
        totalKcals.setText(""+totalKcal);
    }

    /**
     * A new adapter, header and footer are built on every call, replacing whatever the recycler
     * showed before.
     */
    private void setupPage() {
        bbase.usage().record("Workout_Fragment_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Workout_Fragment_UV");

        programRecycler.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        programRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<ProgrameModel> models = SMDataHelper.getInstance().getProgrameDatas();
        HomeAdapter homeAdapter;
        // Purchased users get every model; otherwise subList(1, size) skips the first one, so
        // models must hold at least one entry here.
        if (PurchaseManager.getInstance().isPurchased()) {
            homeAdapter = new HomeAdapter(getActivity(), models,getNewAchievementNames());
        } else {
            homeAdapter = new HomeAdapter(getActivity(), models.subList(1, models.size()),getNewAchievementNames());
        }
        programRecycler.setAdapter(homeAdapter);

        // Having no SMRecord rows at all is what selects the welcome header over the totals
        // header.
        boolean isNew = false;
        ArrayList<SMRecord> records = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (records != null && records.size() > 0) {
            isNew = false;
        } else {
            isNew = true;
        }
        View headerView;
        if (isNew) {
            bbase.usage().record("New_Badge_Show", AbTestHelper.getAbtestName());

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_blank_welcome, programRecycler, false);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bbase.usage().record("New_Badge_Click", AbTestHelper.getAbtestName());
                }
            });
        } else {
            bbase.usage().record("Workout_Overall_Show", AbTestHelper.getAbtestName());
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_total_header, programRecycler, false);
            fillTotalStats(headerView);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bbase.usage().record("Workout_Overall_Click", AbTestHelper.getAbtestName());
                    ((MainActivity) getActivity()).selectTab(1);
                }
            });
        }

        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.workout_bottom, programRecycler, false);




        // These ids are looked up on whichever header was inflated, so both header layouts must
        // contain them.
        GridView gridview = (GridView) headerView.findViewById(R.id.gridview);
        TextView totalWorkouts = (TextView) headerView.findViewById(R.id.finished_times);
        HorizontalScrollView horizontalView = (HorizontalScrollView) headerView.findViewById(R.id.horizonView);
        horizontalView.smoothScrollTo(0, 20);
        LinearLayout weekContent = (LinearLayout)headerView.findViewById(R.id.week_content);
        // The count shown is the number of entries with at least one workout, so [0,2,1,0,0,0,0]
        // shows 2.
        int[] datas = WorkoutStats.getWeekRecordCounts();
        int completeTimes = 0;
        for(int i= 0;i <datas.length;i++){
            if(datas[i]>0){
                completeTimes++;
            }
        }
        totalWorkouts.setText(""+completeTimes);
        weekContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectTab(1);
            }
        });
        WeekAdapter adapter = new WeekAdapter(getActivity(),datas);
        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        // Each of the 7 columns is 75 dp wide; at density 2 this makes the grid 1050 px wide,
        // which the surrounding HorizontalScrollView lets the user scroll.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        params.width = (int) (padding * 7.0F);
        gridview.setLayoutParams(params);
        gridview.setNumColumns(7);
        gridview.setAdapter(adapter);
        // Header and footer are handed to the adapter after it is already set on the recycler.
        homeAdapter.setHeaderView(headerView);
        homeAdapter.setFooterView(bottomView);
    }

    /**
     * Checks the combos, days and workouts slots in that order, and adds a slot's stored name only
     * when its flag is set and that achievement's anim flag is still false.
     */
    private List<String> getNewAchievementNames() {
        List<String> ret = new ArrayList<>();
        boolean hasCombos = SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASCOMBOS", false);
        boolean hasDays = SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASDAYS", false);
        boolean hasWorkouts = SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASWORKOUTS", false);

        String combosAchievement = SharePreUtils.getInstance().getString("NEW_ACHIEVEMENT_COMBOS", "");
        String daysAchievement = SharePreUtils.getInstance().getString("NEW_ACHIEVEMENT_DAYS", "");
        String workoutsAchievement = SharePreUtils.getInstance().getString("NEW_ACHIEVEMENT_WORKOUTS", "");

        // Because && short-circuits, findAchievement is called only when the slot's flag is true.
        if (hasCombos && !WorkoutStats.findAchievement(combosAchievement).isAnim)
        {
            ret.add(combosAchievement);
        }
        if (hasDays && !WorkoutStats.findAchievement(daysAchievement).isAnim)
        {
            ret.add(daysAchievement);
        }
        if (hasWorkouts && !WorkoutStats.findAchievement(workoutsAchievement).isAnim)
        {
            ret.add(workoutsAchievement);
        }

        return ret;
    }

    /**
     * Rebuilds the entire page through setupPage, including its usage records.
     */
    public void refresh() {
        setupPage();
    }

    /**
     * Views are looked up and the page is built only on first creation; later calls reuse the view
     * after detaching it from its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_workout_layout, container, false);
            programRecycler = (RecyclerView) rootView.findViewById(R.id.program_recyclerview);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
            setupPage();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is rebuilt on resume only when needsRefresh is true; otherwise the list built
        // earlier stays as it is.
        if(needsRefresh){
            setupPage();
        }
    }
}
