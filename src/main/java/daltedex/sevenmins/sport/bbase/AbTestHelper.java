package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;

public class AbTestHelper {
    /**
     * Name of bbase's current abtest attribute, attached to day-limited usage records.
     */
    public static String getAbtestName(){
        return bbase.abtest().getAbtestAttr().getName();
    }
}
