package daltedex.sevenmins.sport;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.refactoring.common.state.AppStateUtils;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/**
 * Feature settings: the A/B groups of the feature experiments (group B turns the feature on) and
 * the debug login switch, read by load() and read again after an app update.
 */
public class AppConfig {

    private static final String KEY_CONFIG_VERSION = "app_config_version";

    private static boolean loaded;
    private static boolean newPlanDisplay;
    private static boolean difficultyLevel;
    private static boolean stepReport;
    private static boolean loginEnabled;

    public static synchronized void load() {
        newPlanDisplay = isGroupB("new_plan_style");
        difficultyLevel = isGroupB("show_course_card_difficulty");
        stepReport = isGroupB("step_report_toggle");
        loginEnabled = PreferenceStore.getInstance().getBoolean("debug_login_switch", false);
        loaded = true;
    }

    public static void init() {
        if (!loaded) {
            load();
        }
    }

    /** Reloads the settings when the app version differs from the one they were read under. */
    public static void checkVersion() {
        int version = AppStateUtils.getVersionCode(bbase.app());
        if (PreferenceStore.getInstance().getInt(KEY_CONFIG_VERSION, 0) != version) {
            PreferenceStore.getInstance().putInt(KEY_CONFIG_VERSION, version);
            load();
        }
    }

    private static boolean isGroupB(String experiment) {
        return AbTestHelper.GROUP_B.equals(AbTestHelper.getGroup(experiment));
    }

    public static boolean useNewPlanDisplay() {
        init();
        return newPlanDisplay;
    }

    public static boolean showDifficultyLevel() {
        init();
        return difficultyLevel;
    }

    public static boolean isStepReportEnabled() {
        init();
        return stepReport;
    }

    public static boolean isLoginEnabled() {
        init();
        return loginEnabled;
    }

    /** Skipping an action always asks first. */
    public static boolean isSkipAllowed() {
        return false;
    }
}
