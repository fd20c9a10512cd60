package com.daltedex.business.func.abtest;

import android.text.TextUtils;

import com.daltedex.business.utils.SharePreUtils;

import java.util.Random;

/**
 * The user's A/B test group. It is drawn once and kept in "abtest_user"; a group written there
 * (the debug screen does) takes effect on the next start.
 */
public class AbTestManager {
    public static final String KEY_ABTEST_USER = "abtest_user";
    private static final String[] GROUPS = {"AB_A", "AB_B", "AB_C", "AB_D"};

    private AbtestAttr mAttr;

    public synchronized AbtestAttr getAbtestAttr() {
        if (mAttr == null) {
            String name = SharePreUtils.getInstance().getString(KEY_ABTEST_USER, "");
            if (TextUtils.isEmpty(name)) {
                name = GROUPS[new Random().nextInt(GROUPS.length)];
                SharePreUtils.getInstance().setStringValue(KEY_ABTEST_USER, name);
            }
            mAttr = new AbtestAttr(name);
        }
        return mAttr;
    }

    public static class AbtestAttr {
        private final String name;

        public AbtestAttr(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
