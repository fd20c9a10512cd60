/*
 * Runs the app's periodic poll: it asks RemoteSwitchConfig to fetch its config, and from 20:30
 * local time on picks at most one reminder notification per calendar date. A workout milestone
 * takes priority over inactivity. Otherwise, the number of whole days since the stored last-active
 * time chooses a tiered message. Display is handed to NotificationHelper along with a short tag
 * naming the chosen case.
 */
package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.CApplication;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.notification.NotificationHelper;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BBasePolling {
    /**
     * Milliseconds in a day (24 * 60 * 60 * 1000), used to turn an elapsed time into whole days.
     */
    private static long ONE_DAY = (long) 86400000;

    /**
     * Called by ProcessMainReceiver and by the service's pollingAction, possibly many times a day,
     * so the daily work below guards itself with a stored date.
     */
    public static void bbasePollingAction() {

        // A failed fetch is only printed, so the rest of the poll still runs.
        try {
            RemoteSwitchConfig.getInstance().fetchConfigFromNet(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        configOrganicLs();

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Minutes since local midnight; 20:30 gives 20 * 60 + 30 = 1230.
        int min = hour * 60 + minute;
        bbase.loge("aaa", "bbasePollingAction");
        // daily notifications only from 20:30 on
        if (min >= 1230) {
            pollingByDay();
        }

    }

    private static void pollingByDay() {
        String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The default never equals a formatted date, so the first call ever proceeds. The date is
        // saved before a message is chosen, so a day with no milestone and zero inactive days
        // still counts as done, and later polls that day show nothing.
        if (!SharePreUtils.getInstance().getString("polling_everyday", "00000000").equals(currentDate)) {
            SharePreUtils.getInstance().setStringValue("polling_everyday", currentDate);

            if (isGoingNewBadge()) {
                isNewAchievementNotAliveToday();
            } else {
                // Tiers are checked from the highest down, so each count lands in one branch: 12
                // days gives the ten-day message, 8 the seven-day one, 4 the three-day one, and 0
                // nothing.
                int days = isDaysNoAlive();
                if (days >= 10) {
                    // Only the ten-day text is a format string; the count goes in as text, e.g.
                    // "12".
                    String content = String.format(bbase.app().getResources().getString(R.string.notification_ten_day_not_alive), "" + days);
                    String title = bbase.app().getResources().getString(R.string.notification_ten_day_not_alive_title);
                    title += " " + '\u2764';
                    // The last argument is the tag passed to showMainNotification to tell the
                    // cases apart.
                    isDayNotAliveToday(title, content, "10");
                } else if (days >= 7) {
                    String content = bbase.app().getResources().getString(R.string.notification_seven_day_not_alive);
                    String title = bbase.app().getResources().getString(R.string.notification_seven_day_not_alive_title);
                    title += " " + '\u26a1';
                    isDayNotAliveToday(title, content, "7");
                } else if (days >= 5) {
                    String content = bbase.app().getResources().getString(R.string.notification_five_day_not_alive);
                    String title = bbase.app().getResources().getString(R.string.notification_five_day_not_alive_title);
                    title += " " + '\ud83d' + '\ude1c';
                    isDayNotAliveToday(title, content, "5");
                } else if (days >= 3) {
                    String content = bbase.app().getResources().getString(R.string.notification_three_day_not_alive);
                    String title = bbase.app().getResources().getString(R.string.notification_three_day_not_alive_title);
                    title += " " + '\ud83d' + '\udc4a';
                    isDayNotAliveToday(title, content, "3");
                } else if (days >= 1) {
                    String content = bbase.app().getResources().getString(R.string.notification_one_day_not_alive);
                    String title = bbase.app().getResources().getString(R.string.notification_one_day_not_alive_title);
                    title += " " + '\ud83d' + '\udea9';
                    isDayNotAliveToday(title, content, "1");
                }
            }
        }
    }


    public static void isDayNotAliveToday(String title, String content, String where) {

        NotificationHelper.showMainNotification(bbase.app(), title, content, where);
    }


    public static void isNewAchievementNotAliveToday() {

        String title = bbase.app().getResources().getString(R.string.notification_new_achievement_title);
        title += "  " + '\uD83c' + '\uDFC6';
        String content = bbase.app().getResources().getString(R.string.notification_new_achievement);
        NotificationHelper.showMainNotification(bbase.app(), title, content, "newAch");

    }


    /**
     * Short-circuits: a later WorkoutStats check runs only while the earlier ones return false.
     */
    public static boolean isGoingNewBadge() {
        return WorkoutStats.isDistinctDaysMilestone() || WorkoutStats.isRecordCountMilestone() || WorkoutStats.isStreakMilestoneReached();

    }

    /**
     * Whole days since LAST_ACTIVE_TIME, rounded down: 2.5 days (216000000 ms) gives 2. A missing
     * value (0) or a stored time later than now yields 0, which sends no inactivity notification.
     */
    public static int isDaysNoAlive() {

        long lastActiveTime = SharePreUtils.getInstance().getLong("LAST_ACTIVE_TIME", 0);
        if (lastActiveTime == 0 || System.currentTimeMillis() - lastActiveTime < 0) {
            return 0;
        }

        return (int) ((System.currentTimeMillis() - lastActiveTime) / ONE_DAY);

    }


    private static void configOrganicLs() {
        if (bbase.isVIP() && CApplication.organicLsDays >= 0) {
            SharePreUtils instance = SharePreUtils.getInstance();
            long startDay = instance.getLong("FIRST_OPEN_DAY", 0);
            long currentTimeMillis = System.currentTimeMillis();
        }


    }


}
