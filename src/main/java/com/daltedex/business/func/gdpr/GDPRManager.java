/*
 * Decides whether the privacy guide is due from a stored acceptance flag, and hands out the helper
 * that sets that flag.
 */
package com.daltedex.business.func.gdpr;

import com.daltedex.business.utils.SharePreUtils;

/**
 * Privacy-policy consent: the guide is due until the user accepts.
 */
public class GDPRManager {
    public static final String KEY_POLICY_ACCEPTED = "gdpr_policy_accepted";

    public CustomGDPRLayoutAssist createCustomGDPRLayoutAssist(String dialogId) {
        return new CustomGDPRLayoutAssist(dialogId);
    }

    public boolean canShowPolicyGuideDialog() {
        // True while the flag is absent or false.
        return !SharePreUtils.getInstance().getBoolean(KEY_POLICY_ACCEPTED, false);
    }
}
