/*
 * Turns a list of purchases into STATE_FREE or STATE_PREMIUM; the first purchase whose state is
 * purchased makes the result premium.
 */
package daltedex.sevenmins.sport.refactoring.domain.logic;

import com.daltedex.billing.bean.PurchaseInfo;

import java.util.List;

/**
 * Turns the purchases a query returns into the app's premium state (0 = free).
 */
public class PurchaseLogic {

    public static final int STATE_FREE = 0;
    public static final int STATE_PREMIUM = 1;

    public static int getPremiumState(List<PurchaseInfo> purchases) {
        // A null list, an empty list, null entries and purchases in any other state all leave the
        // result free.
        if (purchases != null) {
            for (PurchaseInfo purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == PurchaseInfo.STATE_PURCHASED) {
                    return STATE_PREMIUM;
                }
            }
        }
        return STATE_FREE;
    }
}
