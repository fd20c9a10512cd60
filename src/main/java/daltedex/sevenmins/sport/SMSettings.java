/*
 * Holds app-wide user settings in a lazily created singleton that needs init before the getters
 * that use the context, the preferences field or the cached versions. init works out the first and
 * last active app versions from stored values, moves a legacy premium key into BillingManager and
 * marks the guide done for old users with complete profiles. Most other settings are read and
 * written straight through SharePreUtils or PreferenceStore on each call, while the versions and
 * the health report flag are cached in fields by init.
 */
package daltedex.sevenmins.sport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import daltedex.sevenmins.sport.billing.BillingManager;
import daltedex.sevenmins.sport.refactoring.common.SMCommonDefine;
import daltedex.sevenmins.sport.refactoring.common.UserStatus;
import daltedex.sevenmins.sport.refactoring.common.state.AppStateUtils;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import daltedex.sevenmins.sport.utils.AchievementImageUtils;

import javax.annotation.Nullable;

public class SMSettings {
	private boolean healthReportEnabled;
	/**
	 * Held only in memory: it is never saved and starts false in each process.
	 */
	private boolean enabled;
	/**
	 * The version saved by the previous launch; init reads it before storing the current one, so
	 * it keeps the old value for the rest of this process.
	 */
	private int lastActiveVersion;
	private int firstVersion;
	private int currentVersion;
	private Context context;
	private PreferenceStore preferences;

	@Deprecated
	public static final int LEGACY_UNSET = -1;
	@Deprecated
	public static final int LEGACY_ZERO = 0;
	@Deprecated
	public static final int LEGACY_ONE = 1;

	public static final String GOAL_ID_WEIGHT = "losefat";
	public static final String GOAL_ID_MUSCLE = "gainmuscle";
	public static final String GOAL_ID_SHAPE = "getfitter";

	private static final String PREMIUM_PRICE_DEFAULT = "$2.99";
	private static final String KEY_HEALTH_REPORT_DISABLE_VERSION = "sm_health_report_disable_version";
	private static final String KEY_PREMIUM_USER_NAME = "key_premium_user_name";
	private static final String KEY_PREMIUM_PRICE = "key_premium_price";
	private static final String KEY_HAS_PREMIUM_USER_CLICKED = "key_has_premium_user_clicked";
	@Deprecated
	private static final String KEY_HAS_DIET_PLAN_CLICKED = "key_has_diet_plan_clicked";

	public enum Sex {
		UNKNOWN("unknown"), MALE("male"), FEMALE("female");

		private final String id;

		Sex(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return this.id;
		}
	}

	public enum Goal {
		WEIGHT(GOAL_ID_WEIGHT), MUSCLE(GOAL_ID_MUSCLE), SHAPE(GOAL_ID_SHAPE );

		private final String id;

		Goal(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/**
		 * Unknown ids, including the empty default used by getGoal, give null; a null id throws,
		 * because a String switch dereferences its argument.
		 */
		@Nullable
		public static Goal fromId(String id) {
			Goal goal = null;
			switch (id) {
				case GOAL_ID_WEIGHT:
					goal = WEIGHT;
					break;
				case GOAL_ID_MUSCLE:
					goal = MUSCLE;
					break;
				case GOAL_ID_SHAPE:
					goal = SHAPE;
					break;
			}
			return goal;
		}
	}

	/**
	 * The holder class loads only on the first call, so the class loader creates the instance
	 * lazily and once; it has no context or preferences until init runs.
	 */
	public static SMSettings getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		preferences = PreferenceStore.getInstance();
		lastActiveVersion = preferences.getInt("last_active_app_version", LEGACY_ZERO);
		currentVersion = AppStateUtils.getVersionCode(this.context);
		// A stored zero means no earlier launch was recorded, so this version becomes the first
		// one: a fresh install of version 210 stores 210 as both first and last version.
		if (lastActiveVersion == LEGACY_ZERO) {
			preferences.putInt("first_version_open_app", currentVersion);
			firstVersion = currentVersion;
		} else {
			// Launches recorded before the first-version key existed take the last active version
			// as the first one: last 200 with no first key gives first 200.
			int savedFirstVersion = preferences.getInt("first_version_open_app", LEGACY_ZERO);
			if (savedFirstVersion == LEGACY_ZERO) {
				preferences.putInt("first_version_open_app", lastActiveVersion);
				firstVersion = lastActiveVersion;
			} else {
				firstVersion = savedFirstVersion;
			}
		}
		// lastActiveVersion itself keeps the old value, so isVersionChanged stays true for this
		// whole process after an upgrade.
		if (currentVersion != lastActiveVersion) {
			preferences.putInt("last_active_app_version", currentVersion);
		}

		// The stored value is the version in which the user last disabled the toggle. The report
		// therefore reads as enabled unless it was disabled in this exact version.
		healthReportEnabled = SharePreUtils.getInstance().getInt(KEY_HEALTH_REPORT_DISABLE_VERSION, LEGACY_ZERO) != AchievementImageUtils.getAppVersion(context);
		// A non-empty legacy premium name is used once: the key is removed and the pay state is
		// set, so later launches refresh the state from billing instead.
		if (!TextUtils.isEmpty(SharePreUtils.getInstance().getString(KEY_PREMIUM_USER_NAME, ""))) {
			SharePreUtils.getInstance().removeKey(KEY_PREMIUM_USER_NAME);
			BillingManager.getInstance().setPayState(0x1);
		} else {
			BillingManager.getInstance().refreshPremiumState();
		}

		// Users of old versions who already completed their profile skip the guide
		if (lastActiveVersion <= 202) {
			if ( isProfileComplete() ) {
				setGuideComplete(true);
			}
		}
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public int getLastActiveVersion() {
		return lastActiveVersion;
	}

	public int getFirstVersion() {
		return firstVersion;
	}

	public boolean isVersionChanged() {
		return lastActiveVersion != currentVersion;
	}

	/**
	 * True while running the version first opened: first 200 with current 210 gives false.
	 */
	public boolean isFirstVersion() {
		return firstVersion == currentVersion;
	}

	public boolean getHealthReportEnabled() {
		bbase.logv("HealthReport: " + healthReportEnabled);
		return healthReportEnabled;
	}

	public void setHealthReportEnabled(boolean healthReportEnabled) {
		bbase.logv("HealthReport:set " + healthReportEnabled);
		this.healthReportEnabled = healthReportEnabled;
		// Disabling saves the app version rather than the flag, so that choice lasts only until the
		// version changes.
		SharePreUtils.getInstance().putInt(KEY_HEALTH_REPORT_DISABLE_VERSION, healthReportEnabled ? LEGACY_ZERO : AchievementImageUtils.getAppVersion(this.context));

		// The push topic subscription follows the flag, so toggling also changes whether messages
		// on that topic arrive.
		if (healthReportEnabled) {
			FirebaseMessaging.getInstance().subscribeToTopic("TYPE_HEALTH_TEST");
		} else {
			FirebaseMessaging.getInstance().unsubscribeFromTopic("TYPE_HEALTH_TEST");
		}
	}

	public boolean isPremium() {
		return BillingManager.getInstance().isPremium();
	}

	/**
	 * Ads show only to users who are not premium while the stored ad-free operation flag is false.
	 */
	public boolean shouldShowAds() {
		return !isPremium() && !isAdFreeInOperation();
	}

	public boolean getHasPremiumUserClicked() {
		return SharePreUtils.getInstance().getBoolean(KEY_HAS_PREMIUM_USER_CLICKED, false);
	}

	public void setHasPremiumUserClicked(boolean hasPremiumUserClicked) {
		SharePreUtils.getInstance().putBoolean(KEY_HAS_PREMIUM_USER_CLICKED, hasPremiumUserClicked);
	}

	@NonNull
	public Sex getSex() {
		// The sex is stored by enum name rather than id; valueOf throws on any stored string that
		// is not an exact constant name, and with nothing stored it yields UNKNOWN.
		return Sex.valueOf(SharePreUtils.getInstance().getString("USER_SEX_KEY", Sex.UNKNOWN.name()));
	}

	public void setSex(Sex sex) {
		SharePreUtils.getInstance().putString("USER_SEX_KEY", sex.name());
	}

	@Nullable
	public Goal getGoal() {
		return Goal.fromId(SharePreUtils.getInstance().getString("USER_GOAL_ID", ""));
	}

	/**
	 * Stores the id that fromId parses back; a null goal throws here.
	 */
	public void setGoal(Goal goal) {
		SharePreUtils.getInstance().putString("USER_GOAL_ID", goal.id);
	}

	public void setWorkoutAbility(SMCommonDefine.WorkoutAbility ability) {
		SharePreUtils.getInstance().putString("guide_ability", ability.getId());
	}

	@Nullable
	public SMCommonDefine.WorkoutAbility getWorkoutAbility() {
		return SMCommonDefine.WorkoutAbility.fromId(SharePreUtils.getInstance().getString("guide_ability", ""));
	}

	public boolean getGuideComplete() {
		return preferences.getBoolean("guide_complete_v2", false);
	}

	public void setGuideComplete(boolean isComplete) {
		preferences.putBoolean("guide_complete_v2", isComplete);
	}

	/**
	 * Needs both a known sex and a goal id that parses; workout ability is not checked.
	 */
	public boolean isProfileComplete() {
		return getSex() != SMSettings.Sex.UNKNOWN && getGoal() != null;
	}


	public boolean isWorkoutReady() {
		return UserStatus.isWorkoutReady();
	}

	public void setDailyReportToggleOpen(boolean isDailyReportOpen) {
		preferences.putBoolean("daily_report_toggle_open", isDailyReportOpen);
	}

	/**
	 * Defaults to open while nothing has been stored.
	 */
	public boolean isDailyReportToggleOpen() {
		return preferences.getBoolean("daily_report_toggle_open", true);
	}

	public void setWalkingDailyReportToggleOpen(boolean open) {
		preferences.putBoolean("walking_daily_report_toggle_open", open);
	}

	public boolean isWalkingDailyReportToggleOpen() {
		return preferences.getBoolean("walking_daily_report_toggle_open", true);
	}

	/**
	 * The walking report on screen unlock follows the walking daily report toggle.
	 */
	public boolean isUnlockScreenReportDisabled() {
		return !isWalkingDailyReportToggleOpen();
	}

	/**
	 * Reads PreferenceStore directly rather than through the preferences field, so it does not
	 * depend on init having run.
	 */
	public boolean isAdFreeInOperation() {
		return PreferenceStore.getInstance().getBoolean("ad_free_in_operation", false);
	}

	public boolean isMainCourseAvailable() {
		return UserStatus.isMainCourseAvailable();
	}

	public void setDebugMainCourseNolimit(boolean debugMainCourseNolimit) {
		preferences.putBoolean("debug_main_course_nolimit", debugMainCourseNolimit);
	}

	public boolean isDebugMainCourseNolimit() {
		return preferences.getBoolean("debug_main_course_nolimit", false);
	}

	private static class SingletonHolder {
		private static final SMSettings INSTANCE = new SMSettings();
	}
}
