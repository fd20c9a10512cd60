package daltedex.sevenmins.sport.billing;

import com.daltedex.billing.BillingHelper;

import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/**
 * Holds the pay state that the last purchase query gave (0 = free), stored across launches.
 */
public class BillingManager {

    private static final String KEY_PAY_STATE = "billing_pay_state";

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return Holder.INSTANCE;
    }

    public int getPayState() {
        return PreferenceStore.getInstance().getInt(KEY_PAY_STATE, 0);
    }

    public void setPayState(int payState) {
        PreferenceStore.getInstance().putInt(KEY_PAY_STATE, payState);
    }

    public boolean isPremium() {
        return getPayState() != 0;
    }

    /**
     * Queries the purchases again; the answer updates the pay state.
     */
    public void refreshPremiumState() {
        BillingHelper.getInstance().queryPurchases(new BillingWrapper.PurchaseQueryListener());
    }

    private static class Holder {
        private static final BillingManager INSTANCE = new BillingManager();
    }
}
