package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

public class AbTestHelper {
    /**
     * Name of bbase's current abtest attribute, attached to day-limited usage records.
     */
    public static String getAbtestName(){
        return bbase.abtest().getAbtestAttr().getName();
    }

    public static final String GROUP_A = "A";
    public static final String GROUP_B = "B";
    private static final String PREF_GROUP_PREFIX = "abtest_group_";

    /**
     * The user's group ("A" or "B") in the named experiment; "A" until it is switched.
     */
    public static String getGroup(String experiment) {
        return SharePreUtils.getInstance().getString(PREF_GROUP_PREFIX + experiment, GROUP_A);
    }

    /**
     * Moves the user to the other group of the named experiment.
     */
    public static void switchGroup(String experiment) {
        String next = GROUP_A.equals(getGroup(experiment)) ? GROUP_B : GROUP_A;
        SharePreUtils.getInstance().setStringValue(PREF_GROUP_PREFIX + experiment, next);
    }
}
