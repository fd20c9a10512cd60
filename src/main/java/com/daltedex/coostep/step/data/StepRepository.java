package com.daltedex.coostep.step.data;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.coostep.gdb.DaoMaster;
import com.daltedex.coostep.gdb.DaoSession;
import com.daltedex.coostep.gdb.StepRecordDao;
import com.daltedex.coostep.gdb.StepTargetDao;
import com.daltedex.coostep.gdb.StepTargetNotifyDao;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.bean.StepTargetNotify;

import java.util.List;

/**
 * The step database (coostep.db): goal tiers, the current goal, daily records and the daily
 * goal-reached marks.
 */
public class StepRepository {

    public static final int[] TIERS = {2000, 5000, 10000, 20000, 30000, 40000, 50000};

    private static final String DB_NAME = "coostep.db";
    private static final String PREFS = "coostep";
    private static final String KEY_CURRENT_GOAL = "current_step_goal";
    private static final int DEFAULT_GOAL = 5000;

    private static DaoSession daoSession;
    private static Context sessionContext;

    /** The database of the running application. */
    private static synchronized DaoSession session() {
        if (daoSession == null || sessionContext != bbase.app()) {
            sessionContext = bbase.app();
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(bbase.app(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            if (daoSession.getStepTargetDao().count() == 0) {
                for (int i = 0; i < TIERS.length; i++) {
                    daoSession.getStepTargetDao().insert(new StepGoal(null, i + 1, TIERS[i], 0));
                }
            }
        }
        return daoSession;
    }

    public static List<StepGoal> getGoals() {
        return session().getStepTargetDao().queryBuilder()
                .orderAsc(StepTargetDao.Properties.stepTarget).list();
    }

    public static StepGoal getCurrentGoal() {
        int target = bbase.app().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_CURRENT_GOAL, DEFAULT_GOAL);
        return getGoal(target);
    }

    /** The stored goal with this target; a target no tier has is added as a custom goal. */
    public static synchronized StepGoal getGoal(int target) {
        StepGoal goal = session().getStepTargetDao().queryBuilder()
                .where(StepTargetDao.Properties.stepTarget.eq(target)).unique();
        if (goal == null) {
            goal = new StepGoal(null, 0, target, 1);
            session().getStepTargetDao().insert(goal);
        }
        return goal;
    }

    public static void setCurrentGoal(int target) {
        getGoal(target);
        bbase.app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_CURRENT_GOAL, target).apply();
    }

    /** The highest tier at or below steps, or null below the first tier. */
    public static StepGoal getReachedGoal(int steps) {
        StepGoal reached = null;
        for (StepGoal goal : getGoals()) {
            if (goal.getByCustom() == 0 && goal.getStepTarget() <= steps) {
                reached = goal;
            }
        }
        return reached;
    }

    /** The first tier above steps, or null above the last. */
    public static StepGoal getNextGoal(int steps) {
        for (StepGoal goal : getGoals()) {
            if (goal.getByCustom() == 0 && goal.getStepTarget() > steps) {
                return goal;
            }
        }
        return null;
    }

    public static StepRecord getRecord(String date) {
        return session().getStepRecordDao().queryBuilder()
                .where(StepRecordDao.Properties.recordDate.eq(date)).unique();
    }

    /** Every stored day, oldest first. */
    public static List<StepRecord> getRecords() {
        return session().getStepRecordDao().queryBuilder()
                .orderAsc(StepRecordDao.Properties.recordDate).list();
    }

    public static synchronized void saveRecord(StepRecord record) {
        session().getStepRecordDao().insertOrReplace(record);
    }

    /** Whether the goal-reached notice for this target already went out on that day. */
    public static boolean isNotified(String date, int target) {
        StepTargetNotify notify = session().getStepTargetNotifyDao().queryBuilder()
                .where(StepTargetNotifyDao.Properties.notifyDate.eq(date)).unique();
        return notify != null && notify.getStepTarget() == target;
    }

    /** One mark per day: a later goal of the same day replaces it. */
    public static synchronized void markNotified(String date, int target) {
        StepTargetNotify notify = session().getStepTargetNotifyDao().queryBuilder()
                .where(StepTargetNotifyDao.Properties.notifyDate.eq(date)).unique();
        if (notify == null) {
            notify = new StepTargetNotify(null, target, date, System.currentTimeMillis());
        } else {
            notify.setStepTarget(target);
            notify.setNotifyTime(System.currentTimeMillis());
        }
        session().getStepTargetNotifyDao().insertOrReplace(notify);
    }
}
