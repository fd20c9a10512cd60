package daltedex.sevenmins.sport;

import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.presenter.HabitViewModel;

/**
 * Habit helpers for the home screen.
 */
public class HabitUtils {

    /**
     * The first habit (by id) that has reminders and is not done today, or null when every habit
     * is done or none is set up.
     */
    public static String getHabit() {
        long now = System.currentTimeMillis();
        for (String name : HabitViewModel.Companion.queryRemindersIdSync()) {
            SMAchievement achievement = HabitViewModel.Companion.queryAchievementSync(name, now);
            if (achievement == null || !achievement.isLogicalComplete()) {
                return name;
            }
        }
        return null;
    }
}
