/*
 * Computes workout statistics and milestone checks by querying SMDataHelper's database afresh on
 * each call. It covers distinct workout days, streaks of consecutive days, record counts per
 * program, achievement completion, daily scores for the current week and reminder lookups. Days
 * are compared as yyyy/MM/dd strings that parseDateToSeconds turns into epoch seconds, and
 * ONE_DAY_DEC is the gap between two adjacent days.
 */
package daltedex.sevenmins.sport.utils;

import android.text.TextUtils;

import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.model.SMChallenge;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkoutStats {


    // 统计的 最长锻炼天的长度
    public static int getMaxStreak() {
        // A set is used so that several records on one day count as a single day.
        Set<String> set = new HashSet<String>();
        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                SMRecord temp = recordList.get(i);
                if (!TextUtils.isEmpty(temp.getCurrentDay())) {
                    set.add(temp.getCurrentDay());
                }
            }
        }
        final int size = set.size();
        long[] sedondArray = new long[size];
        Iterator iter = set.iterator();
        int k = 0;
        while (iter.hasNext()) {
            sedondArray[k++] = parseDateToSeconds((String) iter.next());
        }

        // Sorting in ascending order makes adjacent entries neighbouring days. For example,
        // 2024/03/01, 03/02, 03/04 and 03/05 give runs of 2 and 2, so the result is 2.
        Arrays.sort(sedondArray);  // Sort ascending order

        int maxStreak = 0;
        // Starts at 1 when there is at least one day, so an empty history returns 0.
        int curStreak = size > 0 ? 1 : 0;

        for (int i = 1; i < size; i++) {
            // Only a gap that rounds to one ONE_DAY_DEC continues the streak; equal days cannot
            // occur because the set removed duplicates.
            if (Math.round((sedondArray[i] - sedondArray[i - 1]) / (double) ONE_DAY_DEC) == 1) {
                curStreak++;
                maxStreak = Math.max(curStreak, maxStreak);
            } else {
                curStreak = 1;
            }
        }

        // The final max covers a run that reaches the last day, and also a single day where the
        // loop never runs.
        return Math.max(curStreak, maxStreak);
    }


    /*
     * 获取某训练计划的完成次数
     */
    public static int countRecordsByPid(String pid) {

        int count = 0;

        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb()
                .query(SMRecord.class);

        // Each record is compared by exact program id, and every stored record is scanned.
        for (SMRecord record : recordList) {
            if (record.getP_id().equals(pid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Finds the first achievement of the given type whose target count from AchievementUtils
     * equals pcount, and returns its completion flag. The result is false when none matches.
     */
    public static boolean isAchievementComplete(String type, int pcount) {

        boolean ret = false;

        ArrayList<SMAchievement> achievementList = SMDataHelper.getInstance().getDb()
                .query(new QueryBuilder(SMAchievement.class).whereEquals("type", type));

        for (SMAchievement achievement : achievementList) {
            int targetAchievementCount = AchievementUtils.getTargetCount(achievement.p_id, type);
            if (targetAchievementCount == pcount) {
                ret = achievement.isComplete;
                break;
            }
        }
        return ret;
    }

    // 获取总的训练次数
    public static int getRecordCount() {

        // 总的训练次数
        int recordCount = 0;
        // Every stored record counts, including several on the same day. The result is 0 when the
        // query returns null or nothing.
        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (recordList != null && recordList.size() > 0) {
            recordCount = recordList.size();
        }

        return recordCount;
    }

    // 某一项成就的完成计数
    public static int countCompletedAchievements(String type) {

        int count = 0;
        ArrayList<SMAchievement> achievementList = SMDataHelper.getInstance().getDb().query(SMAchievement.class);
        for (SMAchievement achievement : achievementList) {
            if (achievement.type.equals(type) && achievement.isComplete) {
                count++;
            }
        }
        return count;
    }

    /**
     * This is one day in seconds, the unit that parseDateToSeconds returns.
     */
    private static final long ONE_DAY_DEC = 60 * 60 * 24;

    /**
     * A streak milestone is hit only when the current streak equals one of these values exactly.
     */
    private static int[] STREAK_DAYS = {3, 5, 7, 10, 14, 21, 30, 50, 100};

    /**
     * The arrays are compared against distinct-day and record counts minus one, so they are
     * milestones that the next workout would reach.
     */
    private static int[] TOTAL_DAYS_MILESTONES = {10, 30, 50, 100, 200, 365, 500, 1000};
    private static int[] RECORD_MILESTONES = {3, 5, 7, 10, 14, 21, 30, 50, 100};

    // parse yyyy/MM/dd to seconds
    public static int parseDateToSeconds(String day) {

        int ret = 0;
        if (day == null || day.trim().equals("")) {
            return ret;
        }

        // "yyyy/MM/dd" 把日期转换成日期对象
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date date = sdf1.parse(day);
            long time = date.getTime() / 1000;
            ret = (int) time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 是否达成某一个连续锻炼的记录
    public static boolean isStreakMilestoneReached() {

        boolean ret = false;
        // current day
        Set<String> set = new HashSet<String>();
        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                SMRecord temp = recordList.get(i);
                if (!TextUtils.isEmpty(temp.getCurrentDay())) {
                    set.add(temp.getCurrentDay());
                }
            }
        }
        final int ct = set.size();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String date = sdf.format(new Date());
        // Today is added to the set. If the size does not change, a workout already exists today
        // and the method returns false, so it can be true only before today's first record.
        set.add(date);

        if (set.size() == ct) {
            return ret;
        }

        Long[] sedondArray = new Long[set.size()];
        int i = 0;
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            sedondArray[i++] = (long) parseDateToSeconds((String) iter.next());
        }

        // Sorting newest first puts today at index 0. The loop compares each pair of neighbours,
        // from index 0 and 1 down to the end, and stops at the first gap larger than one day.
        Collections.sort(Arrays.asList(sedondArray), Collections.reverseOrder());

        int curStreak = 1;
        int size = set.size();
        int j = size - 1;
        for (; j >= 0 && j != 0; j--) {
            // Example: workouts yesterday and the day before give a set of three days ending
            // today, so curStreak is 3. That matches the first STREAK_DAYS entry.
            if (Math.round((sedondArray[size - 1 - j] - sedondArray[size - j]) / (double) ONE_DAY_DEC) == 1) {
                curStreak++;
            } else {
                break;
            }
        }

        int streakRecord = curStreak;
        // Only the first STREAK_DAYS entry equal to the streak is checked. The result is true only
        // when the TYPE_COMBOS achievement for that count is not yet complete.
        for (int num : STREAK_DAYS) {
            if (streakRecord == num) {
                if (!WorkoutStats.isAchievementComplete("TYPE_COMBOS", num)) {
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    public static int getDistinctDayCount() {

        Set<String> set = new HashSet<String>();
        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                SMRecord temp = recordList.get(i);
                if (!TextUtils.isEmpty(temp.getCurrentDay())) {
                    set.add(temp.getCurrentDay());
                }
            }
        }

        return set.size();
    }

    /**
     * Does a linear scan of all achievements and returns the first one whose p_id equals pid, or
     * null when none matches.
     */
    public static SMAchievement findAchievement(String pid) {
        ArrayList<SMAchievement> listData = SMDataHelper
                .getInstance().getDb()
                .query(SMAchievement.class);

        for (SMAchievement smAchievement : listData) {
            if (smAchievement.getP_id().equals(pid)) {
                return smAchievement;
            }
        }

        return null;
    }

    /**
     * Each record dated dayStr adds 7 points, so two workouts on that day score 14.
     */
    public static int getDayScore(String dayStr) {
        int ret = 0;
        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        if (recordList != null && recordList.size() > 0) {
            for (SMRecord smRecord : recordList) {
                if (smRecord.currentDay.equals(dayStr)) {
                    ret += 7;
                }
            }
        }
        return ret;
    }

    // 获取本周从周日到今天每天的记录得分
    public static int[] getWeekRecordCounts() {
        int[] weekRecordCounts = {0, 0, 0, 0, 0, 0, 0};

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // get latest week info
        int w = cal.get(7) - 1;
        if (w < 0) {
            w = 0;
        }

        long curTime = cal.getTimeInMillis();
        final long MILLS_DAY = 24 * 3600 * 1000;
        for (int i = w; i >= 0; i--) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long destTime = curTime - MILLS_DAY * (w - i);
            String dayStr = sdf.format(new Date(destTime));
            weekRecordCounts[i] = getDayScore(dayStr);
        }

        for (int i = w + 1; i <= 6; i++) {
            weekRecordCounts[i] = 0;
        }
        return weekRecordCounts;
    }

    public static boolean isDistinctDaysMilestone() {

        boolean ret = false;

        int distinctDayCount = getDistinctDayCount();
        for (int i : TOTAL_DAYS_MILESTONES) {
            // The result is true when one more distinct day would reach a milestone. For example,
            // 9 distinct days match the milestone 10.
            if (distinctDayCount == i - 1) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isRecordCountMilestone() {
        boolean ret = false;

        ArrayList<SMRecord> recordList = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        // Counts every record, not distinct days. For example, 2 records match the milestone 3.
        int count = recordList.size();
        for (int i : RECORD_MILESTONES) {
            if (count == i - 1) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean hasReminder(String pid) {

        // A reminder matches when its id equals pid, or when both ids contain the same family
        // substring. For example, any reminder id containing "hiit" matches a pid that contains
        // "hiit".
        boolean usedClassic = pid.contains("classic");
        boolean usedHiit = pid.contains("hiit");
        boolean usedTabata = pid.contains("tabata");

        ArrayList<SMReminder> reminderList = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        for (SMReminder reminder : reminderList) {

            boolean cClassic = reminder.getP_id().contains("classic");
            boolean cHiit = reminder.getP_id().contains("hiit");
            boolean cTabata = reminder.getP_id().contains("tabata");

            if (reminder.getP_id().equals(pid) ||
                    (usedClassic && (cClassic)) ||
                    (usedHiit && (cHiit)) ||
                    (usedTabata && (cTabata))
                ) {
                return true;
            }
        }
        return false;
    }

    public static int getMaxCompletedChallengePos(String programId) {

        int maxPos = -1;

        ArrayList<SMChallenge> challenges = null;
        // The family is chosen by the first substring found, in the order classic, hiit, tabata.
        // The query then matches challenge ids that start with that family name.
        if (programId.contains("classic")) {
            challenges = SMDataHelper.getInstance().getDb()
                    .query(new QueryBuilder(SMChallenge.class)
                            .where("p_id LIKE ?", "classic%"));
        } else if (programId.contains("hiit")) {
            challenges = SMDataHelper.getInstance().getDb()
                    .query(new QueryBuilder(SMChallenge.class)
                            .where("p_id LIKE ?", "hiit%"));
        } else if (programId.contains("tabata")) {
            challenges = SMDataHelper.getInstance().getDb()
                    .query(new QueryBuilder(SMChallenge.class)
                            .where("p_id LIKE ?", "tabata%"));
        }
        // Only completed challenges count. The result is -1 when the id matches no family, or when
        // no challenge in that family is complete.
        if (challenges != null && challenges.size() > 0) {
            for (SMChallenge challenge : challenges) {
                if (challenge.isComplete && challenge.getCurPos() > maxPos) {
                    maxPos = challenge.getCurPos();
                }
            }
        }

        return maxPos;
    }


}
