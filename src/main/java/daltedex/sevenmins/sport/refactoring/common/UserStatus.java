package daltedex.sevenmins.sport.refactoring.common;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.SMSettings;

/**
 * What the user is doing now: whether a workout is playing and whether the home workouts are set up.
 */
public class UserStatus {

    private static volatile boolean active;

    /**
     * Set while a workout plays.
     */
    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * The home workouts are set up once the guide is complete.
     */
    public static boolean isWorkoutReady() {
        return SMSettings.getInstance().getGuideComplete();
    }

    /**
     * The main course is free for other pages while no workout plays.
     */
    public static boolean isMainCourseAvailable() {
        return !active;
    }

    /**
     * Debug builds show the reports whenever they are asked for.
     */
    public static boolean shouldForceShow() {
        return bbase.isDebug();
    }
}
