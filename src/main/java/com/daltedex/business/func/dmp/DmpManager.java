/*
 * Stores the user's gender and age group as enum names in shared preferences, and records each
 * value to usage under a fixed path.
 */
package com.daltedex.business.func.dmp;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

/**
 * Keeps the user's gender and age group and reports each change to usage.
 */
public class DmpManager {
    public static final String KEY_GENDER = "dmp_gender";
    public static final String KEY_AGE = "dmp_age";

    /**
     * A null argument throws on name() before anything is stored or recorded.
     */
    public void recordGender(DmpData.Gender gender) {
        SharePreUtils.getInstance().putString(KEY_GENDER, gender.name());
        bbase.usage().record("/DMP/GENDER", gender.name());
    }

    public void recordAge(DmpData.AgeGroup ageGroup) {
        SharePreUtils.getInstance().putString(KEY_AGE, ageGroup.name());
        bbase.usage().record("/DMP/AGE", ageGroup.name());
    }
}
