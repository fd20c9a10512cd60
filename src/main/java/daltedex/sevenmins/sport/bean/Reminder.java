/*
 * Defines every habit reminder with a category and a default hour and minute, and offers lookups
 * by the constant's name. A static map built from values() backs getType and getHourMinute.
 * DEFAULT_HABITS picks five of the constants. getHabitImgId maps a name to a drawable of the same
 * name in lower case.
 */
package daltedex.sevenmins.sport.bean;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.utils.IDHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Each constant holds its category, then the hour on a 24-hour clock, then the minute; for example
 * HABIT_WORKOUT is 16:30.
 */
public enum Reminder {
    HABIT_WORKOUT(HabitCategories.CATEGORY_HEALTH, 16, 30),
    HABIT_EAT_VEGGIES(HabitCategories.CATEGORY_HEALTH, 12, 0),
    HABIT_LESS_CAFFEINE(HabitCategories.CATEGORY_HEALTH, 14, 0),
    HABIT_DO_YOGA(HabitCategories.CATEGORY_HEALTH, 20, 0),
    HABIT_STRETCH_3_MINUTE(HabitCategories.CATEGORY_HEALTH, 21, 0),
    HABIT_SKIP_DESSERT(HabitCategories.CATEGORY_HEALTH, 12, 1),
    HABIT_SKIP_FASTFOOD(HabitCategories.CATEGORY_HEALTH, 12, 2),
    HABIT_SLEEP_8_HOURS(HabitCategories.CATEGORY_HEALTH, 23, 0),

    HABIT_WAKE_UP_EARLY(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 7, 0),
    HABIT_PRIORITIZE_TODAY(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 7, 30),
    HABIT_SKIP_FACKBOOK(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 18, 30),
    HABIT_SKIP_MAIL_CHECK(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 18, 31),
    HABIT_SKIP_TV_TONIGHT(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 19, 0),
    HABIT_BREATHE_DEEPLY(HabitCategories.CATEGORY_MORE_PRODUCTIVE, 8, 0),

    HABIT_TAKE_10_STAIRS(HabitCategories.CATEGORY_GET_FIT, 13, 0),
    /**
     * Two habits may share a time, here 13:00, because lookups are keyed by name and not by time.
     */
    HABIT_WALK_10_MINUTES(HabitCategories.CATEGORY_GET_FIT, 13, 0),
    HABIT_SIT_1_UPS(HabitCategories.CATEGORY_GET_FIT, 20, 0),
    HABIT_PLANKS_FOR_30S(HabitCategories.CATEGORY_GET_FIT, 20, 5),
    HABIT_WALK_INSTEAD_OF_DRIVE(HabitCategories.CATEGORY_GET_FIT, 18, 0),
    HABIT_PUSH_1_UPS(HabitCategories.CATEGORY_GET_FIT, 20, 2),

    HABIT_TRY_ONE_NEW_THING(HabitCategories.CATEGORY_GROW_PERSONALLY, 8, 30),
    HABIT_MEDITATE(HabitCategories.CATEGORY_GROW_PERSONALLY, 22, 30),
    HABIT_READ_10_MINUTES(HabitCategories.CATEGORY_GROW_PERSONALLY, 22, 0),
    HABIT_RECORD_WEIGHT_TODAY(HabitCategories.CATEGORY_GROW_PERSONALLY, 7, 15),
    HABIT_GOOD_USE_OF_TIME(HabitCategories.CATEGORY_GROW_PERSONALLY, 22, 50),
    HABIT_GRATITUDE(HabitCategories.CATEGORY_GROW_PERSONALLY, 23, 0),

    HABIT_DAILY_SIGN_IN(HabitCategories.CATEGORY_OTHERS, 20, 0),
    HABIT_WALK_MY_DOG(HabitCategories.CATEGORY_OTHERS, 20, 30),
    HABIT_WRITE_1_GOOD_THING(HabitCategories.CATEGORY_OTHERS, 22, 15);

    /**
     * Every constant name begins with this prefix.
     */
    public static final String HABIT_PREFIX = "HABIT_";

    public static class HabitCategories {
        public final static String CATEGORY_HEALTH = "HEALTH";
        public final static String CATEGORY_MORE_PRODUCTIVE = "MORE_PRODUCTIVE";
        public final static String CATEGORY_GET_FIT = "GET_FIT";
        public final static String CATEGORY_GROW_PERSONALLY = "GROW_PERSONALLY";
        public final static String CATEGORY_OTHERS = "OTHERS";
    }

    /**
     * Enum constants are built before this field and the static block run, so values() is complete
     * when the map is filled; each entry maps name() to (type, {hour, minutes}).
     */
    private static ArrayMap<String, Pair<String, int[]>> sReminderTypeMap = new ArrayMap<>();

    static {
        for (Reminder reminder : values()) {
            sReminderTypeMap.put(reminder.name(), Pair.create(reminder.type,
                    new int[]{reminder.hour, reminder.minutes}));
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from it throws
     * UnsupportedOperationException.
     */
    public static final List<Reminder> DEFAULT_HABITS = Arrays.asList(HABIT_DAILY_SIGN_IN,
            HABIT_SLEEP_8_HOURS, HABIT_WAKE_UP_EARLY, HABIT_RECORD_WEIGHT_TODAY, HABIT_WORKOUT);

    private String type;
    private int hour;
    private int minutes;

    Reminder(String type, int hour, int minutes) {
        this.type = type;
        this.hour = hour;
        this.minutes = minutes;
    }

    public String getType() {
        return type;
    }

    public int getHour() {
        return hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public static Map<String, Pair<String, int[]>> getReminderTypeMap() {
        // Returns the live map; any change a caller makes also changes later getType and
        // getHourMinute results.
        return sReminderTypeMap;
    }

    @Nullable
    public static String getType(String name) {
        // For an unknown name this returns an empty string, not null. For example,
        // getType("HABIT_MEDITATE") gives "GROW_PERSONALLY".
        return sReminderTypeMap.containsKey(name) ? sReminderTypeMap.get(name).first : "";
    }

    @Nullable
    public static int[] getHourMinute(String name) {
        // Returns the stored array itself, or null for an unknown name. For example,
        // "HABIT_PLANKS_FOR_30S" gives {20, 5], and writing into that array changes later lookups.
        return sReminderTypeMap.containsKey(name) ? sReminderTypeMap.get(name).second : null;
    }


    public static int getHabitImgId(@NonNull String name) {
        // The drawable name is the lowercased constant name; for example, HABIT_WORKOUT resolves
        // through IDHelper as "habit_workout".
        return IDHelper.getDrawable(bbase.app(), name.toLowerCase());
    }
}
