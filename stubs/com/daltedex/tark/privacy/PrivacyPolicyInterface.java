// Stand-in for the unavailable tark privacy SDK: the privacy-guide listener.
package com.daltedex.tark.privacy;

public interface PrivacyPolicyInterface {
    interface OnPrivacyGuideListener {
        void onAccept();

        void onCancel();

        void onClickLink();
    }
}
