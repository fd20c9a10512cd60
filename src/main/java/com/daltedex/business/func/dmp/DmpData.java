package com.daltedex.business.func.dmp;

/**
 * User profile values the app reports for ad targeting.
 */
public class DmpData {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    public enum AgeGroup {
        UNKNOWN, AGE_LESS_18, AGE_18_24, AGE_25_34, AGE_35_44, AGE_45_54, AGE_PLUS_55
    }
}
