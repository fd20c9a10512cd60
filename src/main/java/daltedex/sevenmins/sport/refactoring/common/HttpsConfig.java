package daltedex.sevenmins.sport.refactoring.common;

import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/**
 * Whether the app's own config calls use https (the default) or plain http.
 */
public class HttpsConfig {

    private static final String KEY_HTTPS_ENABLED = "https_enabled";

    public static boolean isEnabled() {
        return PreferenceStore.getInstance().getBoolean(KEY_HTTPS_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceStore.getInstance().putBoolean(KEY_HTTPS_ENABLED, enabled);
    }
}
