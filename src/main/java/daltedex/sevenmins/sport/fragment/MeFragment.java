/*
 * Shows the user's progress screen: a BMI and weight line chart read from the BMI store, and a bar
 * chart of exercise minutes per day, week, month or overall, with summary numbers and a
 * sticky-header list of the matching records. onCreate builds the list adapter and registers on
 * the EventBus. onCreateView inflates the layout once per view lifecycle, then runs initViews,
 * refreshBmi and refreshAll in that order. refreshAll reloads the exercise records into the
 * records field and redraws the bar chart through initBarChart2 for currentPeriod. initBarChart2
 * merges records into one per day, lays them over the recent-day list, buckets them for the chosen
 * period, and binds a selection listener that rewrites the param views and the adapter.
 * CommonEvent posts later trigger refreshAll or refreshBmi, and the share and tab buttons read the
 * summary views and currentPeriod that initBarChart2 left behind.
 */
package daltedex.sevenmins.sport.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.AchievementActivity;
import daltedex.sevenmins.sport.activity.HealthReportActivity;
import daltedex.sevenmins.sport.activity.ShareDetailActivity;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.bmi.BmiDao;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.login.event.LoginSuccessEvent;
import daltedex.sevenmins.sport.login.view.MeUserView;
import daltedex.sevenmins.sport.model.BmiModel;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.stickyheader.StickyHeaderLayoutManager;
import daltedex.sevenmins.sport.stickyheader.TrackAdapter;
import daltedex.sevenmins.sport.ui.BmiInfoDialog;
import daltedex.sevenmins.sport.ui.ExpandableLayout;
import daltedex.sevenmins.sport.ui.RippleBackground;
import daltedex.sevenmins.sport.ui.WeightDialog;
import daltedex.sevenmins.sport.utils.AchievementImageUtils;
import daltedex.sevenmins.sport.utils.ChallengeIdParser;
import daltedex.sevenmins.sport.utils.TrackDataUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The OnChartValueSelectedListener methods on this class serve only bmiChart; the bar chart gets
 * its own anonymous listener from each bind*Highlight call, which replaces the previous one. The
 * seek bar and chart gesture callbacks are empty bodies that the interfaces require.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnChartGestureListener, OnChartValueSelectedListener {

    private static final String TAG4 = "TrackFragment";
    private BmiDao database;
    private RelativeLayout settingWeightLayout;
    private RecyclerView recyclerView;
    private ExpandableLayout expandableLayout;
    private Button dayButton;
    private Button weekButton;
    private Button monthButton;
    private Button totalButton;
    private ImageView shareButton;
    private LineChart bmiChart;
    private RippleBackground rippleBackground;
    private TextView overallTextView;
    private TextView param1View;
    private TextView param2View;
    private TextView param3View;
    private TextView param4View;
    private TextView param5View;
    private View rootView2;
    private BarChart barChart;
    /**
     * Exercise records as last read by loadRecords; null until the first load. collectDistinctDays
     * and updateEmptyCard both read it, so it must be loaded before either runs.
     */
    private ArrayList<SMRecord> records;
    /**
     * Latest BMI entry, set by updateBmiInfo. A null value means no BMI data exists; the share-BMI
     * click checks for this and shows a toast instead of opening the report.
     */
    private SMBMI bmiRecord;
    private TrackAdapter adapter;
    private ImageView expandButton;
    private LinearLayout chartBackground;
    /**
     * Period codes passed to initBarChart2 by the four tab handlers. Any other value falls to the
     * else branches there, which draw day bars while listing all records.
     */
    private static final int PERIOD_DAY = 1;
    private static final int PERIOD_WEEK = 2;
    private static final int PERIOD_MONTH = 3;
    private static final int PERIOD_TOTAL = 4;
    /**
     * Written by initBarChart2 on every call, and read back by refreshAll to redraw the same
     * period and by shareReport to set the share flags. The default matches initViews, which
     * styles the day button as selected.
     */
    private int currentPeriod = PERIOD_DAY;
    /**
     * Matched in onActivityResult to log the login outcome.
     */
    public static final int REQUEST_LOGIN = 2;
    private MeUserView userView;
    private ImageView newBadgeRedPoint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the EventBus registration and state
        // are kept; the view and adapter are rebuilt in onCreateView after onDestroyView.
        setRetainInstance(true);
        // BMI store used by updateBmiInfo, loadBmiList and getEarliestBmiTime. onDestroy sets it
        // to null, so none of these may run after the fragment is destroyed.
        database = ExerciseRecordRepository.getBmiDao();
        Map<String, FitCourse> map = buildCourseMap();
        // Built here so an adapter exists before any view does; onCreateView replaces it each time
        // the layout is inflated.
        adapter = new TrackAdapter(getContext(), map);
        // Paired with unregister in onDestroy, so the fragment receives events for its whole life,
        // including while it has no view.
        EventBus.getDefault().register(this);
    }

    @NonNull
    private Map<String, FitCourse> buildCourseMap() {
        // Maps each course id to its course. If two courses share an id, the later one in the list
        // wins. A null course list yields an empty map rather than null.
        Map<String, FitCourse> map = new HashMap<>();
        List<FitCourse> courses = FitCourseManager.getInstance().getCourses();
        if (courses != null) {
            for (FitCourse fitCourse : courses) {
                map.put(fitCourse.getCourseId(), fitCourse);
            }
        }
        return map;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled once per view lifecycle. initViews must run before
        // refreshBmi and refreshAll, since both read views and charts it looks up.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.fragment_me, container, false);
            bbase.log(TAG4, "onCreateView() called");
            // A fresh adapter is needed before initViews, which attaches it to the RecyclerView.
            // Both the adapter and the course map are rebuilt for each new view.
            adapter = new TrackAdapter(getContext(), buildCourseMap());

            initViews();
            refreshBmi();
            refreshAll();
        }
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException. Detaching it here keeps the returned view addable.
        ViewGroup parent = (ViewGroup) rootView2.getParent();
        if (parent != null) {
            parent.removeView(rootView2);
        }
        return rootView2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes the next onCreateView inflate and fill a new layout. It also
        // makes onExerciseRecordUpdated skip events until that happens.
        rootView2 = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Logged only when the fragment becomes visible, not when it is hidden.
            Analytics.logEvent("ME_FRAGMENT");
        }
    }

    /**
     * Order matters here: loadRecords must run first, because updateEmptyCard and initBarChart2
     * (through collectDistinctDays) read the records field it replaces. The course map is
     * refreshed so the adapter sees courses added since it was built.
     */
    private void refreshAll() {
        loadRecords();
        if (adapter != null) {
            adapter.setCourseMap(buildCourseMap());
        }
        updateEmptyCard();
        initBarChart2(currentPeriod);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the BMI helpers would fail, which is why the event handler checks isAdded
        // before refreshing.
        database = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up every view the other methods use and wires their listeners. It must complete before
     * refreshBmi and refreshAll, which write to param views, overallTextView, barChart and
     * chartBackground.
     */
    private void initViews() {
        userView = (MeUserView) rootView2.findViewById(R.id.muv_me_fragment);
        rootView2.findViewById(R.id.my_achievement_entrance_fl).setOnClickListener(v -> {
            AchievementActivity.start(getContext());
            Analytics.logEvent("ACHIEVEMENT_ME_ENTRANCE_CLICK");
        });
        newBadgeRedPoint = (ImageView) rootView2.findViewById(R.id.new_badge_red_point);
        shareButton = (ImageView) rootView2.findViewById(R.id.share_imagebutton);
        dayButton = (Button) rootView2.findViewById(R.id.day_button);
        weekButton = (Button) rootView2.findViewById(R.id.week_button);
        monthButton = (Button) rootView2.findViewById(R.id.month_button);
        totalButton = (Button) rootView2.findViewById(R.id.total_button);

        ImageView shareBmi = (ImageView) rootView2.findViewById(R.id.shareBMI);
        // The share-BMI icon is hidden, so its click listener below runs only if something makes
        // the icon visible again.
        shareBmi.setVisibility(View.GONE);
        ImageView infoBmi = (ImageView) rootView2.findViewById(R.id.bmiInfo);
        TextView bmiTitle = (TextView) rootView2.findViewById(R.id.BMITitle);
        LinearLayout bmiPic = (LinearLayout) rootView2.findViewById(R.id.bmiPic);

        chartBackground = (LinearLayout) rootView2.findViewById(R.id.chart_bg);

        shareBmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bmiRecord == null) {
                    Toast.makeText(MeFragment.this.getActivity(), MeFragment.this.getActivity().getResources().getString(R.string.current_data_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    bbase.usage().record("Health_Report_Share_Click", UsageParams.getCommonParams());
                    Intent generateReportIntent = new Intent(MeFragment.this.getActivity(), HealthReportActivity.class);
                    startActivity(generateReportIntent);
                }

            }
        });

        // The BMI title, the BMI picture and the info icon all open a new BmiInfoDialog; each
        // click creates a separate dialog.
        bmiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BmiInfoDialog bmiInfoDialog = new BmiInfoDialog(MeFragment.this.getActivity());
                bmiInfoDialog.show();
            }
        });
        bmiPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BmiInfoDialog bmiInfoDialog = new BmiInfoDialog(MeFragment.this.getActivity());
                bmiInfoDialog.show();
            }
        });
        infoBmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BmiInfoDialog bmiInfoDialog = new BmiInfoDialog(MeFragment.this.getActivity());
                bmiInfoDialog.show();
            }
        });

        recyclerView = (RecyclerView) rootView2.findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.recyclerView);
        // StickyHeaderLayoutManager is set before the adapter so the sticky-header layout handles
        // the records the adapter shows.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        expandableLayout = (ExpandableLayout) rootView2.findViewById(R.id.layout);
        RelativeLayout expandLayout = (RelativeLayout) rootView2.findViewById(R.id.expand_layout);

        expandButton = (ImageView) rootView2.findViewById(R.id.expand_button);

        // The arrow turns in step with the expansion fraction: 0 gives 0 degrees, 0.5 gives 90,
        // and 1 (fully open) gives 180.
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                expandButton.setRotation(180 * expansionFraction);
            }
        });

        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableLayout.toggle();
                // The usage event is recorded only when isExpanded reports true right after the
                // toggle.
                if (expandableLayout.isExpanded()) {
                    bbase.usage().record("Daily_Workout_Track_Click", UsageParams.getCommonParams());
                }
            }
        });

        settingWeightLayout = (RelativeLayout) rootView2.findViewById(R.id.setting_weight);

        settingWeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The usage event is recorded before the dialog opens, so it counts taps even when
                // nothing is saved.
                bbase.usage().record("Weight_Add_From_Track_Click", UsageParams.getCommonParams());
                showWeightDialog();

            }
        });

        rippleBackground = (RippleBackground) rootView2.findViewById(R.id.rippleShare);

        // All four tabs are set to the unselected style first; the day tab is then styled as
        // selected further down, to match the default currentPeriod.
        resetTabStyles();

        // The ripple keeps running until shareReport stops it on the first share tap.
        rippleBackground.startRipple();

        overallTextView = (TextView) rootView2.findViewById(R.id.overall_textview);
        // Placeholder header of month name and day. initBarChart2 overwrites it when a
        // bind*Highlight call sets the period title.
        String dateLabel = getDateLabel();

        overallTextView.setText(dateLabel);

        param1View = (TextView) rootView2.findViewById(R.id.param1);
        param2View = (TextView) rootView2.findViewById(R.id.param2);
        param3View = (TextView) rootView2.findViewById(R.id.param3);
        param4View = (TextView) rootView2.findViewById(R.id.param4);
        param5View = (TextView) rootView2.findViewById(R.id.param5);
        // param5 carries the "days" suffix only in the week, month and overall views, so it starts
        // empty for the default day view.
        param5View.setText("");

        barChart = (BarChart) rootView2.findViewById(R.id.chart);
        // Chart styling is applied once here; initBarChart2 later supplies data and viewport on
        // every refresh.
        setupBarChart();

        dayButton.setTextColor(0xFFFFFFFF);
        dayButton.setBackgroundResource(R.drawable.button_2radius_selected);

        // The tab and share buttons route to this class's onClick, which dispatches on view id.
        bindClickListeners();
        updateUserView();
    }

    /**
     * The empty-state card is shown when records is null or has no entries and hidden otherwise.
     * Each time it is shown, the usage event is recorded again.
     */
    private void updateEmptyCard() {
        if (records != null && records.size() > 0) {
            chartBackground.setVisibility(View.GONE);
        } else {
            bbase.usage().record("Track_Empty_Card_Show", UsageParams.getCommonParams());
            chartBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On save, the chart and labels are refreshed from the database first. BmiModel is then
     * updated and bmiUpdated is posted. This fragment receives that post as well, so refreshBmi
     * runs a second time through onExerciseRecordUpdated.
     */
    private void showWeightDialog() {
        final WeightDialog dialog = new WeightDialog(getActivity());
        dialog.setOnSaveListener(smbmi -> {
            refreshBmi();
            BmiModel.getInstance().update(smbmi);
            EventBus.getDefault().post(CommonEvent.bmiUpdated);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * reload BMI from database and update UI.
     */
    private void refreshBmi() {
        // setupBmiChart must run first: it looks up the bmiChart field, which updateBmiInfo then
        // shows or hides.
        setupBmiChart();
        updateBmiInfo();
    }

    private void updateBmiInfo() {
        TextView currentWeight = (TextView) rootView2.findViewById(R.id.currentWeight);
        TextView currentHeight = (TextView) rootView2.findViewById(R.id.currentHeight);
        TextView currentBMI = (TextView) rootView2.findViewById(R.id.currentBMI);
        // Read fresh on every refresh; the null check below picks between the data layout and the
        // no-data prompt.
        bmiRecord = database.getLatest();

        LinearLayout notAvailableLayout = (LinearLayout) rootView2.findViewById(R.id.not_available_layout);
        if (bmiRecord != null) {
            notAvailableLayout.setVisibility(View.GONE);
            bmiChart.setVisibility(View.VISIBLE);
            currentWeight.setVisibility(View.VISIBLE);
            currentBMI.setVisibility(View.VISIBLE);
            // The float BMI is printed in full through string concatenation, with no rounding.
            currentBMI.setText(bmiRecord.getBmi() + "");
            if (bmiRecord.isKG()) {
                currentWeight.setText(bmiRecord.getWeight_kg() + "KG");
            } else {
                currentWeight.setText(bmiRecord.getWeight_lb() + "LB");
            }

            if (bmiRecord.isCM()) {
                currentHeight.setText(bmiRecord.getHeight_cm() + "CM");
            } else {
                // Imperial height is shown as feet and inches joined, e.g. 5 and 9 give "5FT9IN".
                currentHeight.setText(bmiRecord.getHeight_ft() + "FT" + bmiRecord.getHeight_in() + "IN");
            }

            // The marker's left margin maps BMI 0 to 40 across the screen width minus 64dp.
            // Example: 1080 px at density 3 leaves 1080 - 192 = 888 px, and BMI 22.5 gives 22.5 *
            // 888 / 40 = 499.5, cast to 499. A BMI above 40 gives a margin wider than that span.
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
            int newWidth = (int) (width - padding);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int newButtonPosition = (int) ((bmiRecord.getBmi() * newWidth) / 40);
            lp.leftMargin = newButtonPosition;
            ImageView arrow = (ImageView) rootView2.findViewById(R.id.arrow);
            arrow.setLayoutParams(lp);

        } else {
            // The no-data prompt opens the weight dialog; the listener is set only in this branch,
            // where the prompt is visible.
            notAvailableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWeightDialog();
                }
            });
            notAvailableLayout.setVisibility(View.VISIBLE);
            bmiChart.setVisibility(View.GONE);
        }
    }

    public void loadRecords() {
        // Replaces the whole list on each call; nothing is merged with earlier contents.
        records = TrackDataUtils.toRecordList(ExerciseRecordRepository.getRecordDao().queryAll());
    }

    /**
     * Configures bmiChart and fills its data on every BMI refresh, then fits both Y axes to the
     * stored values. The data must be in place before moveViewToX and notifyDataSetChanged at the
     * end.
     */
    private void setupBmiChart() {
        bmiChart = (LineChart) rootView2.findViewById(R.id.bmiChart);
        bmiChart.setOnChartValueSelectedListener(this);

        bmiChart.setDescription("");
        bmiChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        bmiChart.setTouchEnabled(true);
        // The minimum X scale is the earliest-time value divided by 6; for example, a value of 30
        // gives a minimum scale of 5.
        bmiChart.setScaleMinima(getEarliestBmiTime() / 6f, 1f);
        bmiChart.setDragDecelerationFrictionCoef(0.9f);
        bmiChart.setDragEnabled(true);
        bmiChart.setScaleEnabled(false);
        bmiChart.setDrawGridBackground(false);
        bmiChart.setHighlightPerDragEnabled(false);
        bmiChart.setPinchZoom(true);
        bmiChart.setBackgroundColor(Color.WHITE);

        setupBmiChartData();

        Legend legend = bmiChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(10f);
        legend.setTextColor(getActivity().getResources().getColor(R.color.legend_color));
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        XAxis xAxis = bmiChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Extremes start at the int limits converted to float. Zero weights and BMIs are kept out
        // of the minimums but not the maximums. Pound weights are converted with lbToKg so both
        // units share one axis. With no rows, the sentinels are left unchanged.
        float maxBmi = Integer.MIN_VALUE;
        float minBmi = Integer.MAX_VALUE;

        float maxWeight = Integer.MIN_VALUE;
        float minWeight = Integer.MAX_VALUE;
        for (SMBMI bmi : loadBmiList()) {
            float bmiInstance = bmi.getBmi();
            float weight = bmi.isKG() ? bmi.getWeight_kg() : AchievementImageUtils.lbToKg(bmi.getWeight_lb());
            // filter out empty record
            if (weight < minWeight && weight != 0) {
                minWeight = weight;
            }
            if (weight > maxWeight) {
                maxWeight = weight;
            }

            if (bmiInstance < minBmi && bmiInstance != 0) {
                minBmi = bmiInstance;
            }
            if (bmiInstance > maxBmi) {
                maxBmi = bmiInstance;
            }
        }

        YAxis leftAxis = bmiChart.getAxisLeft();
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.bmi_color));
        // The maximum rounds up to the next multiple of ten above the value and the minimum rounds
        // down. For example, a BMI range of 18.7 to 23.4 gives axis bounds 10 and 30, and a
        // maximum of exactly 30.0 gives 40.
        leftAxis.setAxisMaxValue(((int)(maxBmi / 10) + 1) * 10);
        leftAxis.setAxisLineColor(0x0);
        leftAxis.setAxisMinValue((int)(minBmi / 10) * 10);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = bmiChart.getAxisRight();
        rightAxis.setAxisLineColor(0x0);
        rightAxis.setTextColor(getActivity().getResources().getColor(R.color.weight_color));
        // Weight uses the same rounding on the right axis: 62.5 to 81 kg gives bounds 60 and 90.
        rightAxis.setAxisMaxValue(((int)(maxWeight / 10) + 1) * 10);
        rightAxis.setAxisMinValue((int)(minWeight / 10) * 10);
        rightAxis.setDrawGridLines(false);

        // Moves the view one unit before the earliest-time value, which sets the starting X of the
        // scrolled viewport.
        bmiChart.moveViewToX(getEarliestBmiTime() - 1);
        bmiChart.invalidate();
        bmiChart.notifyDataSetChanged();
    }

    /**
     * Rebuilds the bar chart, the summary views and the list for one period. Records are merged
     * per day and laid over the day list from getRecentDays, so days without exercise get zero
     * bars. The result is bucketed into parallel lists, where index i of yValues matches index i
     * of every other list. A bind*Highlight call then writes the summary and sets the selection
     * listener before the bar data is applied.
     */
    private void initBarChart2(int priority) {
        bbase.log(TAG4, "initBarChart() called with: priority = [" + priority + "]");

        ArrayList<String> localDates = new ArrayList<>();
        ArrayList<SMRecord> recordsForDays = new ArrayList<>();

        // Produces two lists with matching indexes: one merged record per normalized day, and the
        // day strings in the same order.
        collectDistinctDays(recordsForDays, localDates);


        final int currentPriority = priority;
        // Stored before the early return below, so refreshAll redraws this period even when no
        // chart was drawn.
        currentPeriod = currentPriority;

        // Without recent days nothing is drawn, and the chart, adapter and summary keep their
        // previous state; both inner branches return. When days exist, the stored
        // TRACK_TIME_CRASH_NUMS counter is set back to 0.
        String[] queryDays = ChallengeIdParser.getRecentDays();
        if (queryDays == null || queryDays.length == 0) {
            if (SharePreUtils.getInstance().getInt("TRACK_TIME_CRASH_NUMS", 0) == 0) {
                return;
            } else {
                return;
            }
        } else {
            SharePreUtils.getInstance().putInt("TRACK_TIME_CRASH_NUMS", 0);
        }

        ArrayList<SMRecord> readDetailRecords = new ArrayList<>();

        // After this, readDetailRecords has exactly one record per query day, in query order,
        // which every bucketing method below relies on.
        fillRecordsForDays(queryDays, readDetailRecords, recordsForDays, localDates);

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<String> xSelectValues = new ArrayList<>();
        ArrayList<BarEntry> yValues = new ArrayList<>();
        ArrayList<String> xDaysValues = new ArrayList<>();
        ArrayList<Integer> xWeeksValues = new ArrayList<>();
        ArrayList<String> xCircuitValues = new ArrayList<>();
        ArrayList<String> xKcalValues = new ArrayList<>();

        // Meaning of the lists depends on the period. In the day view, xDaysValues holds circuits,
        // xCircuitValues holds kcal and xKcalValues holds the day label. The week and month views
        // do the same and also fill xWeeksValues with counts of days that had exercise.
        if (currentPriority == PERIOD_DAY) {
            String d = TrackDataUtils.getDayFormat().format(new Date());
            adapter.setRecords(TrackDataUtils.getDayRecords(d));

            fillTodayEntries(readDetailRecords, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_WEEK) {
            long time = System.currentTimeMillis();
            adapter.setRecords(TrackDataUtils.getWeekRecords(time));
            aggregateByWeek(readDetailRecords, xValues, xSelectValues, yValues, xDaysValues, xWeeksValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_MONTH) {
            long time = System.currentTimeMillis();
            adapter.setRecords(TrackDataUtils.getMonthRecords(time));
            aggregateByMonth(readDetailRecords, xValues, xSelectValues, yValues, xDaysValues, xWeeksValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_TOTAL) {
            adapter.setRecords(TrackDataUtils.getAllRecords());
            // The overall view reuses per-day bars but fills no label list and keeps every day's
            // own label, since the bind method it uses sums the bars instead.
            fillDayEntries(readDetailRecords, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues);
        } else {
            adapter.setRecords(TrackDataUtils.getAllRecords());
            fillTodayEntries(readDetailRecords, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues, xKcalValues);
        }

        /**
         *
         * 根据类别绑定详细信息视图
         */
        if (currentPriority == PERIOD_DAY) {
            bindDayHighlight(barChart, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_WEEK) {
            bindWeekHighlight(barChart, xValues, xSelectValues, yValues, xDaysValues, xWeeksValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_MONTH) {
            bindMonthHighlight(barChart, xValues, xSelectValues,
                    yValues, xDaysValues, xWeeksValues, xCircuitValues, xKcalValues);
        } else if (currentPriority == PERIOD_TOTAL) {
            bindOverallHighlight(barChart, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues);
        } else {
            bindDayHighlight(barChart, xValues, xSelectValues, yValues, xDaysValues, xCircuitValues, xKcalValues);
        }

        /**
         *
         * 使用柱状图绘制视图
         *
         */
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setColor(getResources().getColor(R.color.color_text));
        barDataSet.setBarSpacePercent(50f);
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightColor(getResources().getColor(R.color.color_text));
        barDataSet.setHighLightAlpha(255);

        // The view is scaled by bars / 5, so about five bars fit on screen. For example, 30 days
        // gives a 6x horizontal zoom and the rest is reached by scrolling.
        int group = xValues.size();
        Matrix m = new Matrix();

        m.postScale((float) (group / 5f), 1f);
        barChart.getViewPortHandler().refresh(m, barChart, false);

        BarData barData = new BarData(xValues, barDataSet);
        barData.setValueTextSize(0f);

        barChart.animateXY(300, 300);
        barChart.moveViewToX(xValues.size() - 1);
        barChart.setData(barData);
        // With fewer than five bars, the visible range is set to the bar count and the gap shrinks
        // by ten points per bar; for example, 3 bars give 70 percent space. From five bars on, the
        // window stays five wide.
        if(group < 5) {
            barDataSet.setBarSpacePercent(100f - (group * 10));
            barChart.setVisibleXRange(group, group);
        }else{
            barChart.setVisibleXRange(5, 5);
        }
        barChart.invalidate();
        barChart.notifyDataSetChanged();
    }

    /**
     * First builds one zero record per query day, with its index as p_id. Then, for each day that
     * has merged data, it copies duration, circuits and kcal from recordsForDays. The lookup
     * relies on localDates and recordsForDays sharing indexes, which collectDistinctDays
     * guarantees by adding first-seen days in the same order.
     */
    private void fillRecordsForDays(String[] queryDays, List<SMRecord> readDetailRecords, List<SMRecord> recordsForDays, List<String> localDates) {
        for (int i = 0; i < queryDays.length; i++) {
            SMRecord record = new SMRecord();
            record.setP_id(String.valueOf(i));
            record.setDuringTime(0);
            record.setCurrentDay(queryDays[i]);
            record.setCircuits(String.valueOf(0));
            record.setKcal(String.valueOf(0));
            readDetailRecords.add(record);
        }
        for (int i = 0; i < readDetailRecords.size(); i++) {
            if (localDates.contains(readDetailRecords.get(i).getCurrentDay())) {
                int index = localDates.indexOf(readDetailRecords.get(i).getCurrentDay());
                SMRecord record = readDetailRecords.get(i);
                record.setDuringTime(recordsForDays.get(index).getDuringTime());
                record.setCircuits(recordsForDays.get(index).getCircuits());
                record.setKcal(recordsForDays.get(index).getKcal());
                readDetailRecords.set(i, record);
            }
        }
    }

    /**
     * Groups the day records by year/month in first-seen order. For each month it sums duration,
     * circuits and kcal, and counts records with positive duration, which is days with exercise
     * since the list holds one record per day. Circuits and kcal are parsed with Integer.parseInt,
     * so a non-numeric value throws NumberFormatException.
     */
    private void aggregateByMonth(List<SMRecord> recordList, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<Integer> xWeeksValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        List<String> yearMonths = new ArrayList<>();
        List<String> sMonth = new ArrayList<>();
        List<Long> yDurationValues = new ArrayList<>();
        List<String> yCircuitValues = new ArrayList<>();
        List<Integer> yDaysValues = new ArrayList<>();
        List<String> yKcalValues = new ArrayList<>();

        for (int i = 0; i < recordList.size(); i++) {
            // The key is the first 7 characters of the day string, so a shorter string throws from
            // substring. When the month has one digit the prefix ends in '/', and that slash is
            // dropped so the key has only year and month.
            String yearMonth = recordList.get(i).getCurrentDay().substring(0, 7);
            if (yearMonth.charAt(yearMonth.length() - 1) == '/') {
                yearMonth = yearMonth.substring(0, 6);
            }

            if (!yearMonths.contains(yearMonth)) {
                yearMonths.add(yearMonth);
                sMonth.add(yearMonth);
                yDurationValues.add(recordList.get(i).getDuringTime());
                yCircuitValues.add(recordList.get(i).getCircuits());
                if (recordList.get(i).getDuringTime() > 0) {
                    yDaysValues.add(1);
                } else {
                    yDaysValues.add(0);
                }
                yKcalValues.add(recordList.get(i).getKcal());
            } else {
                int index = yearMonths.indexOf(yearMonth);
                long d = yDurationValues.get(index) + recordList.get(i).getDuringTime();
                yDurationValues.set(index, d);
                int c = Integer.parseInt(yCircuitValues.get(index));
                yCircuitValues.set(index, String.valueOf(c + Integer.parseInt(recordList.get(i).getCircuits())));
                if (recordList.get(i).getDuringTime() > 0) {
                    yDaysValues.set(index, yDaysValues.get(index) + 1);
                }
                int k = Integer.parseInt(yKcalValues.get(index));
                yKcalValues.set(index, String.valueOf(k + Integer.parseInt(recordList.get(i).getKcal())));
            }
        }

        // Output mapping: the bar value is total duration at x index i, xDaysValues gets summed
        // circuits, xWeeksValues gets active-day counts, xCircuitValues gets summed kcal,
        // xKcalValues gets the month label, and xSelectValues gets the raw key that
        // bindMonthHighlight parses.
        int oSize = yearMonths.size();
        for (int i = 0; i < oSize; i++) {
            xValues.add(ChallengeIdParser.getMonthLabel(yearMonths.get(i)));
            xSelectValues.add(sMonth.get(i));
            yValues.add(new BarEntry(yDurationValues.get(i), i));
            xDaysValues.add(yCircuitValues.get(i));
            xWeeksValues.add(yDaysValues.get(i));
            xCircuitValues.add(yKcalValues.get(i));
            xKcalValues.add(ChallengeIdParser.getMonthLabel(yearMonths.get(i)));
        }
        // The list is never empty here because initBarChart2 returns before this when there are no
        // recent days; the newest bucket is relabeled as the current month.
        xValues.set(xValues.size() - 1, getResources().getString(R.string.track_this_month));
        yearMonths.clear();
        sMonth.clear();
        yDurationValues.clear();
        yCircuitValues.clear();
        yDaysValues.clear();
        yDaysValues.clear();
    }

    /**
     * Splits the day records into runs of consecutive days in the same week, then sums each run
     * into one bar. The first record is read directly, so recordList must not be empty;
     * initBarChart2 ensures this through its early return.
     */
    private void aggregateByWeek(List<SMRecord> recordList, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<Integer> xWeeksValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        List<String> xWeekValues = new ArrayList<>();
        List<String> xWeekSelectValues = new ArrayList<>();
        List<Long> yWeekValues = new ArrayList<>();
        List<String> yCircuitValues = new ArrayList<>();
        List<Integer> yWeeksValues = new ArrayList<>();
        List<String> yKcalValues = new ArrayList<>();
        List<Integer> weekDays = new ArrayList<>();

        String lastWeek = recordList.get(0).getCurrentDay();
        int currentDays = 0;
        for (int i = 0; i < recordList.size(); i++) {

            // A week change is tested against the first day of the current run. The finished run's
            // length is stored, and the new run starts at 1 for the current day. The last record
            // always closes the final run. For example, three days in one week followed by seven
            // in the next gives weekDays [3, 7].
            if (!ChallengeIdParser.isSameWeek(lastWeek, recordList.get(i).getCurrentDay())) {
                weekDays.add(currentDays);
                currentDays = 1;
                lastWeek = recordList.get(i).getCurrentDay();
            } else {
                currentDays++;
            }
            if (i == recordList.size() - 1) {
                weekDays.add(currentDays);
            }
        }

        int temp = 0;
        String start = "";
        String end = "";
        int days = 0;
        // temp walks recordList across all runs, so run j covers the next weekDays[j] records. The
        // first run starts at getWeekStart of its first day and the last run ends at getWeekEnd of
        // its last day, so partial weeks at either edge are labeled as whole weeks. Inner runs use
        // their own first and last days.
        for (int j = 0; j < weekDays.size(); j++) {
            int de = 0;
            int cir = 0;
            long duri = 0;
            for (int i = 0; i < weekDays.get(j); i++) {
                if (i == 0) {
                    if (j != 0) {
                        start = recordList.get(temp).getCurrentDay();
                    } else {
                        start = ChallengeIdParser.getWeekStart(recordList.get(temp).getCurrentDay());
                    }
                }
                if (i == weekDays.get(j) - 1) {
                    if (j != weekDays.size() - 1) {
                        end = recordList.get(temp).getCurrentDay();
                    } else {
                        end = ChallengeIdParser.getWeekEnd(recordList.get(temp).getCurrentDay());
                    }
                }
                duri = duri + recordList.get(temp).getDuringTime();
                de = de + Integer.parseInt(recordList.get(temp).getCircuits());
                if (recordList.get(temp).getDuringTime() > 0) {
                    // Counts days with positive duration in this week; days is reset after each
                    // week and feeds the "days" figure in param3.
                    days = days + 1;
                }
                cir = cir + Integer.parseInt(recordList.get(temp).getKcal());

                temp++;
            }
            xWeekValues.add(ChallengeIdParser.getWeekLabel(start + "-" + end));
            // The raw "start-end" key is split on '-' in bindWeekHighlight and its first part is
            // parsed with getDayFormat, so day strings must not contain '-' themselves.
            xWeekSelectValues.add(start + "-" + end);

            yWeekValues.add(duri);
            yCircuitValues.add(String.valueOf(de));
            yWeeksValues.add(days);
            yKcalValues.add(String.valueOf(cir));

            days = 0;
        }

        int oSize = weekDays.size();
        for (int i = 0; i < oSize; i++) {
            xValues.add(xWeekValues.get(i));
            xSelectValues.add(xWeekSelectValues.get(i));
            yValues.add(new BarEntry(yWeekValues.get(i), i));
            xDaysValues.add(yCircuitValues.get(i));
            xWeeksValues.add(yWeeksValues.get(i));
            xCircuitValues.add(yKcalValues.get(i));
            xKcalValues.add(xWeekValues.get(i));

        }
        // The newest week bucket is relabeled with the this-week string; the other weeks keep
        // their range labels.
        xValues.set(xValues.size() - 1, getResources().getString(R.string.track_this_week));
        xWeekSelectValues.clear();
        xWeekValues.clear();
        yWeekValues.clear();
        yCircuitValues.clear();
        yWeeksValues.clear();
        yWeeksValues.clear();
    }

    /**
     * Merges the records into one entry per normalized day and fills localDates with the same days
     * in the same order. Records for which SMRecord.from returns null are skipped.
     */
    private void collectDistinctDays(List<SMRecord> recordsForDays, List<String> localDates) {
        List<SMRecord> newList = new ArrayList<>();
        if (records != null) {
            for (SMRecord smRecord : records) {
                SMRecord newRecord = SMRecord.from(smRecord);
                if (null == newRecord) {
                    continue;
                }
                newList.add(newRecord);
            }
        }

        HashSet<String> daySet = new HashSet<>();
        for (int i = 0; i < newList.size(); i++) {
            // The first record of a day starts that day's entry. Each later record on the same day
            // is merged into the most recently added entry, so merging relies on a day's records
            // being adjacent in records. Duration and kcal are added, and circuits grows by one
            // per merged record. Long.parseLong throws on non-numeric circuits or kcal.
            if (!daySet.contains(ChallengeIdParser.normalizeDay(newList.get(i).getCurrentDay()))) {
                daySet.add(ChallengeIdParser.normalizeDay(newList.get(i).getCurrentDay()));
                SMRecord record = newList.get(i);
                record.setCurrentDay(ChallengeIdParser.normalizeDay(newList.get(i).getCurrentDay()));
                recordsForDays.add(record);
            } else {
                SMRecord record = recordsForDays.get(recordsForDays.size() - 1);
                record.setDuringTime(record.getDuringTime() + newList.get(i).getDuringTime());
                record.setCircuits(String.valueOf(Long.parseLong(record.getCircuits()) + 1));
                record.setKcal(String.valueOf(Long.parseLong(record.getKcal()) + Long.parseLong(newList.get(i).getKcal())));
                recordsForDays.set(recordsForDays.size() - 1, record);
            }
        }

        // Built in a second pass over the same list with the same first-seen rule, so index i here
        // names the day of recordsForDays index i.
        for (int i = 0; i < newList.size(); i++) {
            if (!localDates.contains(ChallengeIdParser.normalizeDay(newList.get(i).getCurrentDay()))) {
                localDates.add(ChallengeIdParser.normalizeDay(newList.get(i).getCurrentDay()));
            }
        }
    }

    /**
     * One bar per padded day, with duration as the value and x index i. Circuits go to xDaysValues
     * and kcal to xCircuitValues, which bindOverallHighlight sums.
     */
    private void fillDayEntries(List<SMRecord> readDetailRecords, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<String> xCircuitValues) {
        int size = readDetailRecords.size();
        for (int i = 0; i < size; i++) {
            xValues.add(ChallengeIdParser.getDayLabel(readDetailRecords.get(i).getCurrentDay()));
            xSelectValues.add(readDetailRecords.get(i).getCurrentDay());

            yValues.add(new BarEntry(readDetailRecords.get(i).getDuringTime(), i));
            xDaysValues.add(readDetailRecords.get(i).getCircuits());
            xCircuitValues.add(readDetailRecords.get(i).getKcal());

        }
    }

    /**
     * Same per-day fill as fillDayEntries, plus the day label in xKcalValues for the header. The
     * last bar's axis label is replaced with the today string; the list is non-empty because
     * initBarChart2 returns early when there are no query days.
     */
    private void fillTodayEntries(List<SMRecord> readDetailRecords, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        int size = readDetailRecords.size();
        for (int i = 0; i < size; i++) {
            xValues.add(ChallengeIdParser.getDayLabel(readDetailRecords.get(i).getCurrentDay()));
            xSelectValues.add(readDetailRecords.get(i).getCurrentDay());

            yValues.add(new BarEntry(readDetailRecords.get(i).getDuringTime(), i));
            xDaysValues.add(readDetailRecords.get(i).getCircuits());
            xCircuitValues.add(readDetailRecords.get(i).getKcal());
            xKcalValues.add(ChallengeIdParser.getDayLabel(readDetailRecords.get(i).getCurrentDay()));

        }
        xValues.set(xValues.size() - 1, getResources().getString(R.string.today));
    }

    /**
     * The initial summary shows the last bar: floored minutes, circuits in param2, kcal in param4,
     * and a title from getDayTitle of that day's label. The maps tie each entry to its values so a
     * selection can show that day's figures and reload the list from its raw day string.
     */
    private void bindDayHighlight(BarChart mChart, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        int index = xValues.size();

        String minute = String.valueOf((int) (Math.floor(yValues.get(index - 1).getVal())));
        String exercise = xDaysValues.get(index - 1);
        String circuit = xCircuitValues.get(index - 1);
        String kcal = xKcalValues.get(index - 1);

        param1View.setText(minute);
        param2View.setText(exercise);
        param3View.setText("");
        param5View.setText("");
        param4View.setText(circuit);
        overallTextView.setText(ChallengeIdParser.getDayTitle(kcal));

        final Map<Entry, String> c = new HashMap<>();
        final Map<Entry, String> ci = new HashMap<>();
        final Map<Entry, String> s = new HashMap<>();
        final Map<Entry, String> k = new HashMap<>();
        for (int i = 0; i < yValues.size(); i++) {
            c.put(yValues.get(i), xDaysValues.get(i));
            ci.put(yValues.get(i), xCircuitValues.get(i));
            s.put(yValues.get(i), xSelectValues.get(i));
            k.put(yValues.get(i), xKcalValues.get(i));
        }

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                String minute = String.valueOf((int) (Math.floor(entry.getVal())));
                String exercise = c.get(entry);
                String circuit = ci.get(entry);
                String kcal = k.get(entry);

                param1View.setText(minute);
                param2View.setText(exercise);
                param3View.setText("");
                param4View.setText(circuit);
                param5View.setText("");

                // Selecting a bar reloads the list with the records of that bar's raw day string
                // from xSelectValues, not its axis label.
                adapter.setRecords(TrackDataUtils.getDayRecords(s.get(entry)));
                overallTextView.setText(ChallengeIdParser.getDayTitle(kcal));
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Shows the newest week first: minutes, circuits, the active-day count with the days suffix,
     * kcal, and the week label as the header. On selection the same fields follow the chosen week,
     * and the list reloads for the week of its start day.
     */
    private void bindWeekHighlight(BarChart mChart, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<Integer> xWeeksValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        int index = xValues.size();

        String minute = String.valueOf((int) (Math.floor(yValues.get(index - 1).getVal())));
        String exercise = xDaysValues.get(index - 1);
        String days = String.valueOf(xWeeksValues.get(index - 1));
        String circuit = xCircuitValues.get(index - 1);
        String kcal = xKcalValues.get(index - 1);

        param1View.setText(minute);
        param2View.setText(exercise);
        param3View.setText(days);
        param4View.setText(circuit);
        param5View.setText(getResources().getString(R.string.days));
        overallTextView.setText(kcal);

        final Map<Entry, String> c = new HashMap<>();
        final Map<Entry, Integer> ci = new HashMap<>();
        final Map<Entry, String> s = new HashMap<>();
        final Map<Entry, String> k = new HashMap<>();
        final Map<Entry, String> x = new HashMap<>();

        for (int i = 0; i < yValues.size(); i++) {
            c.put(yValues.get(i), xDaysValues.get(i));
            s.put(yValues.get(i), xSelectValues.get(i));
            ci.put(yValues.get(i), xWeeksValues.get(i));
            k.put(yValues.get(i), xCircuitValues.get(i));
            x.put(yValues.get(i), xKcalValues.get(i));

        }


        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                String minute = String.valueOf((int) (Math.floor(entry.getVal())));
                String exercise = c.get(entry);
                String days = String.valueOf(ci.get(entry));
                String circuit = k.get(entry);
                String kcal = x.get(entry);

                param1View.setText(minute);
                param2View.setText(exercise);
                param3View.setText(days);
                param4View.setText(circuit);
                overallTextView.setText(kcal);

                String key = s.get(entry);
                // An empty key skips the reload. A parse failure is printed, and the list keeps
                // its previous records while the summary views already show the selected week.
                if (!TextUtils.isEmpty(key)) {
                    String[] xValue = key.split("-");
                    if (xValue != null && xValue.length > 0) {
                        DateFormat df = TrackDataUtils.getDayFormat();
                        try {
                            Date date = df.parse(xValue[0]);
                            adapter.setRecords(TrackDataUtils.getWeekRecords(date.getTime()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Follows the same pattern as the week binding for months, with the header taken from
     * getMonthTitle of the month label. In this method, map c holds the raw year/month key and s
     * holds circuits, the reverse of their use in the day and week bindings.
     */
    private void bindMonthHighlight(BarChart mChart, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<Integer> xWeeksValues, ArrayList<String> xCircuitValues, ArrayList<String> xKcalValues) {
        int index = xValues.size();

        int minute = (int) (Math.floor(yValues.get(index - 1).getVal()));
        String exercise = xDaysValues.get(index - 1);
        String days = String.valueOf(xWeeksValues.get(index - 1));
        String circuit = xCircuitValues.get(index - 1);
        String kcal = xKcalValues.get(index - 1);

        param1View.setText(String.valueOf(minute));
        param2View.setText(exercise);
        param3View.setText(days);
        param4View.setText(circuit);
        param5View.setText(getResources().getString(R.string.days));
        overallTextView.setText(ChallengeIdParser.getMonthTitle(kcal));

        final Map<Entry, String> c = new HashMap<>();
        final Map<Entry, Integer> ci = new HashMap<>();
        final Map<Entry, String> s = new HashMap<>();
        final Map<Entry, String> k = new HashMap<>();
        final Map<Entry, String> x = new HashMap<>();
        for (int i = 0; i < yValues.size(); i++) {
            c.put(yValues.get(i), xSelectValues.get(i));
            s.put(yValues.get(i), xDaysValues.get(i));
            ci.put(yValues.get(i), xWeeksValues.get(i));
            k.put(yValues.get(i), xCircuitValues.get(i));
            x.put(yValues.get(i), xKcalValues.get(i));

        }

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                String minute = String.valueOf((int) (Math.floor(entry.getVal())));
                String exercise = s.get(entry);
                String days = String.valueOf(ci.get(entry));
                String circuit = k.get(entry);
                String kcal = x.get(entry);

                kcal = ChallengeIdParser.getMonthTitle(kcal);

                param1View.setText(minute);
                param2View.setText(exercise);
                param3View.setText(days);
                param4View.setText(circuit);
                overallTextView.setText(kcal);

                // The raw month key is parsed as year and month, and getMonthRecords receives the
                // resulting time. A parse failure is printed, and the list is left unchanged.
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM");
                String key = c.get(entry);
                try {
                    Date date = df.parse(key);
                    adapter.setRecords(TrackDataUtils.getMonthRecords(date.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Shows totals across all bars instead of one bar. Days counts bars with a positive value.
     * Minutes are summed into a long, truncating at each step; for example, bars 0, 12.5 and 7
     * give 0, then 12, then 19. Circuits and kcal are parsed with Long.parseLong and summed.
     */
    private void bindOverallHighlight(BarChart mChart, ArrayList<String> xValues, ArrayList<String> xSelectValues, ArrayList<BarEntry> yValues, ArrayList<String> xDaysValues, ArrayList<String> xCircuitValues) {
        int index = xValues.size();
        int days = 0;
        for (int i = 0; i < yValues.size(); i++) {
            float d = yValues.get(i).getVal();
            if (d > 0) {
                days++;
            }
        }

        long minute = 0;
        long exercise = 0;
        long circuit = 0;

        for (int i = 0; i < index; i++) {
            minute = (long) (minute + yValues.get(i).getVal());
            exercise = exercise + Long.parseLong(xDaysValues.get(i));
            circuit = circuit + Long.parseLong(xCircuitValues.get(i));
        }
        int totalMinute = (int) Math.floor(minute);
        param1View.setText(String.valueOf(totalMinute));
        param2View.setText(String.valueOf(exercise));
        param3View.setText(String.valueOf(days));
        param4View.setText(String.valueOf(circuit));
        param5View.setText(getResources().getString(R.string.days));

        overallTextView.setText(getResources().getString(R.string.track_overall));


        // Selecting a bar leaves the totals in place by writing each param view's current text
        // back to it, and the list shows all records.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                param1View.setText(param1View.getText());
                param2View.setText(param2View.getText());
                param3View.setText(param3View.getText());
                param4View.setText(param4View.getText());
                adapter.setRecords(TrackDataUtils.getAllRecords());
                param5View.setText(getResources().getString(R.string.days));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Both Y axes are hidden and the left one starts at 0 with no top space, so bar heights are
     * proportional to minutes. Viewport offsets are 5, 80, 5 and 120 px for left, top, right and
     * bottom. setLabelsToSkip(0) draws every X label. Scaling is off, so the zoom set in
     * initBarChart2 is the only zoom.
     */
    private void setupBarChart() {
        barChart.setOnChartGestureListener(this);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setScaleEnabled(false);

        barChart.setNoDataText(null);

        barChart.setViewPortOffsets(5, 80, 5, 120);

        barChart.setDescription("");
        barChart.setTouchEnabled(true);

        barChart.setDrawValueAboveBar(false);
        barChart.setMaxVisibleValueCount(20);
        barChart.getXAxis().setDrawGridLines(false);

        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(false);

        barChart.getAxisLeft().setAxisMinValue(0f);
        barChart.getAxisLeft().setSpaceTop(0f);

        barChart.getAxisRight().setSpaceBottom(0f);

        barChart.setDrawGridBackground(false);

        XAxis xLabels = barChart.getXAxis();
        xLabels.setTextSize(14f);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setTextColor(Color.rgb(179, 179, 179));
        xLabels.setLabelsToSkip(0);
        xLabels.setTypeface(Typeface.SANS_SERIF);
        xLabels.setDrawAxisLine(false);

        Legend barLegend = barChart.getLegend();
        barLegend.setEnabled(false);
    }

    /**
     * The user view receives this fragment through setFragment. It is shown when
     * AppConfig.isLoginEnabled returns true and hidden otherwise, with an analytics event for each
     * case.
     */
    private void updateUserView(){
        userView.setFragment(this);
        if(AppConfig.isLoginEnabled()){
            Analytics.logEvent("me_userview_show");
            userView.setVisibility(View.VISIBLE);
        }else{
            Analytics.logEvent("me_userview_hide");
            userView.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        totalButton.setOnClickListener(this);

    }

    /**
     * Sets all four tabs to the grey unselected style. Each select*Tab method calls this first and
     * then highlights its own tab, so exactly one tab looks selected afterward.
     */
    private void resetTabStyles() {
        dayButton.setTextColor(Color.rgb(215, 215, 215));
        dayButton.setBackgroundResource(R.drawable.button_2radius_not_selected);

        weekButton.setTextColor(Color.rgb(215, 215, 215));
        weekButton.setBackgroundResource(R.drawable.button_2radius_not_selected);

        monthButton.setTextColor(Color.rgb(215, 215, 215));
        monthButton.setBackgroundResource(R.drawable.button_2radius_not_selected);

        totalButton.setTextColor(Color.rgb(215, 215, 215));
        totalButton.setBackgroundResource(R.drawable.button_2radius_not_selected);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.share_imagebutton:
                bbase.usage().record("Track_Share_Click", UsageParams.getCommonParams());
                shareReport();
                break;
            case R.id.day_button:
                bbase.usage().record("Track_State_Day_Click", UsageParams.getCommonParams());
                selectDayTab();
                break;
            case R.id.week_button:
                bbase.usage().record("Track_State_Week_Click", UsageParams.getCommonParams());
                selectWeekTab();
                break;
            case R.id.month_button:
                bbase.usage().record("Track_State_Month_Click", UsageParams.getCommonParams());
                selectMonthTab();
                break;
            case R.id.total_button:
                bbase.usage().record("Track_State_Total_Click", UsageParams.getCommonParams());
                selectTotalTab();
                break;
        }

    }

    /**
     * Passes the summary as currently shown, as the texts the share screen reads.
     */
    private void shareReport() {
        // Stopping the ripple here means it stays stopped for the rest of this view's life.
        rippleBackground.stopRipple();
        Intent shareIntent = new Intent();
        Bundle bundle = new Bundle();
        shareIntent.setClass(getActivity(), ShareDetailActivity.class);
        bundle.putString("FROM", "FROM_REPORT");
        bundle.putString("PROGRAM_NAME", overallTextView.getText().toString());
        bundle.putString("PROGRAM_COUNTS", param1View.getText().toString());
        bundle.putString("PROGRAM_TIMES", param1View.getText() + " " + getString(R.string.home_total_minutes));
        bundle.putString("PROGRAM_EXERCISES", param2View.getText().toString());
        bundle.putString("PROGRAM_CIRCUITS", param2View.getText().toString());
        bundle.putString("PROGRAM_KCAL", param4View.getText().toString());
        bundle.putString("PROGRAM_DAY", param3View.getText().toString());
        // The two flags tell the share screen which period is showing; week and month both send
        // false for each.
        bundle.putBoolean("NEEDS_SHOW_TOTAL", currentPeriod == PERIOD_TOTAL);
        bundle.putBoolean("NEEDS_SHOW_DAY", currentPeriod == PERIOD_DAY);
        bundle.putInt("PROGRAM_SHARE_TYPE", 1);
        shareIntent.putExtras(bundle);
        startActivity(shareIntent);
    }

    /**
     * Each tab handler restyles the buttons and redraws the chart for its period, which also
     * stores that period in currentPeriod.
     */
    private void selectDayTab() {
        resetTabStyles();
        dayButton.setTextColor(Color.WHITE);
        dayButton.setBackgroundResource(R.drawable.button_2radius_selected);
        initBarChart2(PERIOD_DAY);
    }

    private void selectWeekTab() {
        resetTabStyles();
        weekButton.setTextColor(Color.WHITE);
        weekButton.setBackgroundResource(R.drawable.button_2radius_selected);
        initBarChart2(PERIOD_WEEK);
    }

    private void selectMonthTab() {
        resetTabStyles();
        monthButton.setTextColor(Color.WHITE);
        monthButton.setBackgroundResource(R.drawable.button_2radius_selected);
        initBarChart2(PERIOD_MONTH);
    }

    private void selectTotalTab() {
        resetTabStyles();
        totalButton.setTextColor(Color.WHITE);
        totalButton.setBackgroundResource(R.drawable.button_2radius_selected);
        initBarChart2(PERIOD_TOTAL);
    }

    /**
     * Gesture callbacks stay empty; setupBarChart registers this class only because the chart
     * takes a listener of this type.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added before getMonthName; the label is the month
     * name, a space, and the day of month without padding.
     */
    public String getDateLabel() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        String monthString = "" + ChallengeIdParser.getMonthName(month);
        String dayString = "" + day;

        return monthString + " " + dayString;
    }

    /**
     * The seek bar callbacks are empty.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Animates bmiChart over 500 ms to center the tapped point, using the axis of the data set
        // the point belongs to.
        bmiChart.centerViewToAnimated(e.getXIndex(), e.getVal(), bmiChart.getData()
                .getDataSetByIndex(dataSetIndex).getAxisDependency(), 500);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds one MM/dd X label per stored row, including rows with zero BMI. BMI and weight
     * entries are added only for rows with a nonzero BMI, and they keep the row index i as X, so
     * skipped rows leave gaps instead of shifting later points. The weight condition also tests
     * BMI, not weight, and pound weights are converted to kilograms.
     */
    private void setupBmiChartData() {
        // generate x-axis, format date
        ArrayList<SMBMI> bmiList = loadBmiList();
        ArrayList<String> xVals = new ArrayList<>();
        int count = bmiList.size();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd");
        Date date = new Date();
        for (int i = 0; i < count; i++) {
            date.setTime(bmiList.get(i).getSelectTime());
            xVals.add(df.format(date));
        }

        // bmi
        ArrayList<Entry> bmiValues = new ArrayList<>();
        LineDataSet bmiDataSet;
        for (int i = 0; i < count; i++) {
            SMBMI bmi = bmiList.get(i);
            if (bmi.getBmi() != 0) {
                bmiValues.add(new Entry(bmi.getBmi(), i));
            }
        }
        bmiDataSet = new LineDataSet(bmiValues, "BMI Set");
        bmiDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bmiDataSet.setColor(getActivity().getResources().getColor(R.color.bmi_color));
        bmiDataSet.setCircleColor(getActivity().getResources().getColor(R.color.bmi_color));
        bmiDataSet.setLineWidth(2f);
        bmiDataSet.setCircleRadius(3f);
        bmiDataSet.setFillAlpha(65);
        bmiDataSet.setFillColor(getActivity().getResources().getColor(R.color.bmi_color));
        bmiDataSet.setDrawCircleHole(false);
        bmiDataSet.setHighLightColor(Color.TRANSPARENT);

        // weight
        ArrayList<Entry> weightValues = new ArrayList<>();
        LineDataSet weightDataSet;
        float weightKg;
        for (int i = 0; i < count; i++) {
            SMBMI bmi = bmiList.get(i);
            if (bmi.getBmi() != 0) {
                if (bmi.isKG()) {
                    weightKg = bmi.weight_kg;
                    weightValues.add(new Entry(weightKg, i));
                } else {
                    weightKg = AchievementImageUtils.lbToKg(bmi.getWeight_lb());
                    weightValues.add(new Entry(weightKg, i));
                }
            }
        }
        weightDataSet = new LineDataSet(weightValues, "Weight Set");
        weightDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        weightDataSet.setColor(getActivity().getResources().getColor(R.color.weight_color));
        weightDataSet.setCircleColor(getActivity().getResources().getColor(R.color.weight_color));
        weightDataSet.setLineWidth(2f);
        weightDataSet.setCircleRadius(3f);
        weightDataSet.setFillAlpha(65);
        weightDataSet.setFillColor(getActivity().getResources().getColor(R.color.weight_color));
        weightDataSet.setHighLightColor(Color.TRANSPARENT);
        weightDataSet.setDrawCircleHole(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        dataSets.add(bmiDataSet);
        dataSets.add(weightDataSet);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // Point values are drawn in a transparent color, so no numbers show on the lines.
        data.setValueTextColor(Color.TRANSPARENT);
        data.setValueTextSize(9f);

        // set data
        bmiChart.setData(data);
    }

    private ArrayList<SMBMI> loadBmiList() {
        // The store is queried with the current time and 1; a null result becomes an empty list so
        // the callers can loop over it directly.
        ArrayList<SMBMI> bmiList = database.getBmiList(System.currentTimeMillis(), 1);
        return bmiList == null ? new ArrayList<SMBMI>() : bmiList;
    }

    private long getEarliestBmiTime() {
        // Passes the current time to the store; setupBmiChart uses the result both for the minimum
        // scale and for the starting X position.
        return database.getEarliestTime(System.currentTimeMillis());
    }

    /**
     * Both CommonEvent subscribers receive every CommonEvent, so each one checks the value itself.
     * The retained instance stays registered while detached or without a view; the isAdded and
     * rootView2 checks keep views and getActivity() from being used then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExerciseRecordUpdated(CommonEvent event) {
        if (!isAdded() || rootView2 == null || getActivity().isFinishing()) {
            return;
        }
        // Exercise changes redraw the bar chart, list and empty card; BMI changes redraw only the
        // BMI section. Any other CommonEvent value is ignored here.
        if (event == CommonEvent.exerciseRecordUpdated) {
            refreshAll();
        }else if(event == CommonEvent.bmiUpdated){
            refreshBmi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBadgeRedEvent(CommonEvent event) {
        // Shows or hides the new-badge dot on the achievement entrance. Other CommonEvent values
        // are ignored.
        if (CommonEvent.showNewBadgeDot == event) {
            newBadgeRedPoint.setVisibility(View.VISIBLE);
        } else if (CommonEvent.dismissNewBadgeDot == event) {
            newBadgeRedPoint.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(LoginSuccessEvent loginSuccessEvent) {
        // Login types 0, 1 and 2 all refresh the user view; other types are ignored. The null
        // check covers events that arrive before initViews has set userView.
        if (loginSuccessEvent.getType() == 0
                || loginSuccessEvent.getType() == 1) {
            if(userView != null){
                userView.refresh();
            }
        }else if(loginSuccessEvent.getType() == 2){
            if(userView != null){
                userView.refresh();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_LOGIN, a result code of 0 logs the success event and any other code logs the
        // failure event; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == 0) {
                    Analytics.logEvent("me_login_success");
                } else {
                    Analytics.logEvent("me_login_failed");
                }
                break;
        }
    }

}
