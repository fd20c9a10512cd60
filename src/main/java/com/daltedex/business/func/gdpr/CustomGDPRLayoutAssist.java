/*
 * Records each privacy-dialog event to usage under a path built from the dialog id. On acceptance
 * it also sets the preference that GDPRManager reads to decide whether the guide is due.
 */
package com.daltedex.business.func.gdpr;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

/**
 * Backs an app-drawn privacy dialog: stores the user's acceptance and records what the user did.
 */
public class CustomGDPRLayoutAssist {
    private final String mDialogId;

    /**
     * Package-private, so instances come from GDPRManager.createCustomGDPRLayoutAssist.
     */
    CustomGDPRLayoutAssist(String dialogId) {
        mDialogId = dialogId;
    }

    public void actionDialogShown() {
        // For the dialog id "first", the path is "/GDPR/first/SHOW".
        bbase.usage().record("/GDPR/" + mDialogId + "/SHOW", true);
    }

    public void actionDialogClose() {
        bbase.usage().record("/GDPR/" + mDialogId + "/CLOSE", true);
    }

    public void actionUserAccept() {
        // The flag is stored before the event is recorded, so canShowPolicyGuideDialog returns
        // false from then on.
        SharePreUtils.getInstance().putBoolean(GDPRManager.KEY_POLICY_ACCEPTED, true);
        bbase.usage().record("/GDPR/" + mDialogId + "/ACCEPT", true);
    }

    public void actionClickUserAgreementLink() {
        bbase.usage().record("/GDPR/" + mDialogId + "/CLICK_AGREEMENT", true);
    }

    public void actionClickPrivacyPolicyLink() {
        bbase.usage().record("/GDPR/" + mDialogId + "/CLICK_POLICY", true);
    }
}
