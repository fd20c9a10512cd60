/*
 * Seeds the achievement table with one unearned row for each count that AchievementUtils gives for
 * each of the three listed types, unless any row of those types already exists.
 */
package daltedex.sevenmins.sport.utils;

import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.model.SMAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * The badge rows the achievement checks unlock: 9 per type, stored once, none earned yet.
 */
public class WorkoutStateHelper {

    private static final String[] TYPES = {AchievementUtils.TYPE_COMBOS, AchievementUtils.TYPE_DAYS,
            AchievementUtils.TYPE_WORKOUTS};

    public static boolean isInitialized() {
        return SMDataHelper.getInstance().getLiteOrm().queryCount(
                new QueryBuilder<>(SMAchievement.class).where("type IN (?, ?, ?)", (Object[]) TYPES)) > 0;
    }

    /**
     * Synchronized so that two concurrent calls to init cannot both see an empty table and insert
     * the set twice.
     */
    public static synchronized void init() {
        if (isInitialized()) {
            return;
        }
        List<SMAchievement> badges = new ArrayList<>();
        for (String type : TYPES) {
            for (int count : AchievementUtils.countsOf(type)) {
                // Each name joins the type's kind and the count with an underscore; progress
                // starts at 0 and both flags start false.
                badges.add(new SMAchievement(AchievementUtils.kindOf(type) + "_" + count, type, 0, false, false));
            }
        }
        SMDataHelper.getInstance().save(badges);
    }
}
