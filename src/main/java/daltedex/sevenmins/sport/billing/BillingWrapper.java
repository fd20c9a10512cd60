/*
 * Keeps the locally stored pay state in step with the billing service over a lifecycle owner's
 * life. Each start creates a fresh PurchaseQueryListener and asks BillingHelper to query
 * purchases. The listener turns the result into a premium status and stores it in BillingManager.
 * It records an expiry event when a nonzero local state drops to 0, and posts PremiumChangedEvent
 * when the premium flag changes. Destroy clears the query callback and releases BillingHelper.
 */
package daltedex.sevenmins.sport.billing;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.daltedex.billing.BillingHelper;
import com.daltedex.billing.bean.PurchaseInfo;
import com.daltedex.billing.callback.query.PurchaseQueryCallback;
import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.event.PremiumChangedEvent;
import daltedex.sevenmins.sport.refactoring.domain.logic.PurchaseLogic;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在 onStart 时查询购买记录，onDestroy 时释放 billing。
 */
public class BillingWrapper implements LifecycleObserver {
    public static final String TAG = "BillingWrapper";

    private PurchaseQueryListener purchaseListener;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        bbase.loge("Devon", "BillingWrapper_onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        registerPurchaseListener();
        bbase.loge("Devon", "BillingWrapper_onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clears the callback before releasing the shared helper instance; a later onStart sets up
        // a new query through registerPurchaseListener.
        BillingHelper.getInstance().setPurchaseQueryCallback(null);
        BillingHelper.getInstance().release();
        purchaseListener = null;
        bbase.loge("Devon", "BillingWrapper_onDestroy");
    }

    private void registerPurchaseListener() {
        purchaseListener = new PurchaseQueryListener();
        // Any exception from the query is only printed, so the start event completes and the
        // stored pay state keeps its previous value.
        try {
            BillingHelper.getInstance().queryPurchases(purchaseListener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Static, so the listener holds no reference to the wrapper that created it.
     */
    public static class PurchaseQueryListener implements PurchaseQueryCallback {
        @Override
        public void onBillingPurchaseQueryFinished(int responseCode, List<PurchaseInfo> list) {
            // Only response code 0 leads to an update; any other code is logged and leaves the
            // stored state untouched.
            if (responseCode == 0) {
                handlePurchases(list);
            } else {
                bbase.log(TAG, "onBillingPurchaseQueryFinished: resp " + responseCode);
            }
        }

        private void handlePurchases(List<PurchaseInfo> purchases) {
            int premiumStatus = PurchaseLogic.getPremiumState(purchases);

            int localPremium = BillingManager.getInstance().getPayState();
            // An expiry is recorded only for a change from a nonzero local state to a status of 0;
            // for example, local 2 with new status 0 records premium_expire with local_premium 2.
            if (localPremium != 0) {
                if (premiumStatus == 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("local_premium", localPremium);
                    bbase.usage().record("premium_expire", params);
                    bbase.logv("vip_tag", "handleSubscribeResult: PREMIUM_EXPIRE");
                }
            }

            // Read before setPayState, so the comparison below sees the flag as it was before this
            // result.
            boolean isPremium = SMSettings.getInstance().isPremium();

            int payState = premiumStatus;

            BillingManager.getInstance().setPayState(payState);

            // 此处取最新的会员状态，如果和 isPremium 不同，则需要发送一次 event
            boolean curIsPremium = BillingManager.getInstance().isPremium();
            if (isPremium != curIsPremium) {
                EventBus.getDefault().post(new PremiumChangedEvent(curIsPremium));
            }
        }
    }
}
