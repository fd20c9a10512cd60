/*
 * Keeps the purchase flag in shared preferences behind one shared instance, so each read goes to
 * the stored value and a flag never set reads as false.
 */
package daltedex.sevenmins.sport;

import com.daltedex.business.utils.SharePreUtils;

/** The stored purchase flag: false until a purchase sets it. */
public class PurchaseManager {

    private static final String KEY_PURCHASED = "purchase_manager_purchased";
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public boolean isPurchased() {
        return SharePreUtils.getInstance().getBoolean(KEY_PURCHASED, false);
    }

    public void setPurchased(boolean purchased) {
        SharePreUtils.getInstance().putBoolean(KEY_PURCHASED, purchased);
    }
}
