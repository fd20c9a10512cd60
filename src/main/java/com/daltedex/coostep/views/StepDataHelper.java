/*
 * Computes the step screen's data on one background thread. loadData reads all records once,
 * counts for each tier the days whose total steps reach it, sums the distance, and builds a
 * seven-day history ending at the given day. It then hands the three results to the callback on
 * that worker thread. cancel clears the callback so that a load still running reports nothing, and
 * release also shuts the executor down. getNextTarget and buildChartData run on the caller's
 * thread and query or format directly.
 */
package com.daltedex.coostep.views;

import android.content.Context;

import com.daltedex.coostep.customviews.chartview.histogram.LGColumeGradientView;
import com.daltedex.coostep.step.bean.StepAchivement;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.bean.StepSummary;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;
import com.daltedex.coostep.utils.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the stored step days off the main thread: how often each tier was reached, the total
 * distance, and the last seven days (days without a record count 0 steps).
 */
public class StepDataHelper {

    /**
     * Its methods are called on the executor's thread, not the main thread, in the order
     * achievements, summary, history.
     */
    public interface StepDataCallback {
        void onAchievementsLoaded(List<StepAchivement> stepAchivements);

        void onSummaryLoaded(StepSummary summary);

        void onHistoryLoaded(List<StepRecord> stepRecords);
    }

    private static final int HISTORY_DAYS = 7;

    /**
     * A single thread, so loads run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * volatile, so a cancel made on another thread is seen when the worker reads the callback.
     */
    private volatile StepDataCallback callback;

    public void setCallback(StepDataCallback callback) {
        this.callback = callback;
    }

    public void loadData(String today) {
        executor.execute(() -> {
            List<StepRecord> records = StepRepository.getRecords();
            List<StepAchivement> achievements = new ArrayList<>();
            // A day counts toward every tier it reaches; for example, a day of 12000 steps adds
            // one to 2000, 5000 and 10000.
            for (int tier : StepRepository.TIERS) {
                int count = 0;
                for (StepRecord record : records) {
                    if (record.getTotalStep() >= tier) {
                        count++;
                    }
                }
                achievements.add(new StepAchivement(tier, count));
            }
            float distance = 0;
            for (StepRecord record : records) {
                distance += record.getDistance();
            }
            List<StepRecord> history = lastDays(records, today);

            // Read once into a local, so a cancel that comes between the three calls still lets
            // all three arrive; a cancel made before this read lets none arrive.
            StepDataCallback current = callback;
            if (current != null) {
                current.onAchievementsLoaded(achievements);
                current.onSummaryLoaded(new StepSummary(distance));
                current.onHistoryLoaded(history);
            }
        });
    }

    /**
     * Returns seven records, oldest first, covering the six days before today and today itself,
     * whether or not a record exists for each day.
     */
    private static List<StepRecord> lastDays(List<StepRecord> records, String today) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat(DateHelper.DATE_PATTERN, Locale.US).parse(today));
        } catch (ParseException e) {
            // keeps the current day
        }
        // Going back six days means the loop's seven one-day advances end on today; Calendar
        // carries the days across month and year ends.
        day.add(Calendar.DAY_OF_MONTH, -(HISTORY_DAYS - 1));
        List<StepRecord> history = new ArrayList<>();
        for (int i = 0; i < HISTORY_DAYS; i++) {
            String date = DateHelper.format(day.getTime());
            StepRecord found = null;
            // Scans every record; if two share a date, the later one in the list wins.
            for (StepRecord record : records) {
                if (date.equals(record.getRecordDate())) {
                    found = record;
                }
            }
            // A missing day gets a placeholder that is not saved, with only its date and an active
            // time of 0:00 set.
            if (found == null) {
                found = new StepRecord();
                found.setRecordDate(date);
                found.setmActiveTime("0:00");
            }
            history.add(found);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return history;
    }

    public void cancel() {
        callback = null;
    }

    public void release() {
        cancel();
        // After shutdown, a load already queued still runs, but with the callback cleared it
        // reports nothing; a later loadData is rejected by the executor.
        executor.shutdown();
    }

    /** The first tier above the steps; the top tier once every tier is passed. */
    public int getNextTarget(int steps) {
        // A database query on the caller's thread; custom goals are skipped. At or above the top
        // tier no goal is found, so, for example, 60000 steps gives 50000.
        StepGoal next = StepRepository.getNextGoal(steps);
        return next != null ? next.getStepTarget() : StepRepository.TIERS[StepRepository.TIERS.length - 1];
    }

    /**
     * Gives one column per record, in list order, labelled with FormatUtils.formatDate and sized
     * by total steps; a null list gives an empty one.
     */
    public ArrayList<LGColumeGradientView.Column> buildChartData(List<StepRecord> records, Context context) {
        ArrayList<LGColumeGradientView.Column> columns = new ArrayList<>();
        if (records != null) {
            for (StepRecord record : records) {
                columns.add(new LGColumeGradientView.Column(
                        FormatUtils.formatDate(record.getRecordDate()).toString(), record.getTotalStep()));
            }
        }
        return columns;
    }
}
