package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every usage record carries: the user's A/B test group and whether the user is a
 * VIP. Each call gives a new map the caller may add to. Screens ask for them under their own names.
 */
public class UsageParams {

    public static Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("abtest", AbTestHelper.getAbtestName());
        params.put("vip", bbase.isVIP());
        return params;
    }

    public static Map<String, Object> getBaseParams() {
        return getCommonParams();
    }

    public static Map<String, Object> baseParams() {
        return getCommonParams();
    }

    public static Map<String, Object> defaultParams() {
        return getCommonParams();
    }

    public static Map<String, Object> getCommon() {
        return getCommonParams();
    }

    public static Map<String, Object> getProgramUsage() {
        return getCommonParams();
    }

    public static Map<String, Object> getPlayParams() {
        return getCommonParams();
    }

    public static Map<String, Object> getWorkoutPageParams() {
        return getCommonParams();
    }
}
