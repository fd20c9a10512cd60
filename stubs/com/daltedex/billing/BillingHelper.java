// Stand-in for the in-house Play billing SDK's BillingHelper (not served). It has no store
// connection: every purchase query answers OK with no purchases (unpaid). Only a test's own
// call to setPurchasesForTest can give it purchases.
package com.daltedex.billing;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.billing.bean.PurchaseInfo;
import com.daltedex.billing.callback.query.PurchaseQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    public static final int RESPONSE_OK = 0;

    private static BillingHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PurchaseInfo> purchases = new ArrayList<>();
    private PurchaseQueryCallback queryCallback;

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public void setPurchaseQueryCallback(PurchaseQueryCallback callback) {
        queryCallback = callback;
    }

    /**
     * Answers on the main thread, as the store client does.
     */
    public void queryPurchases(PurchaseQueryCallback callback) {
        queryCallback = callback;
        final List<PurchaseInfo> result = new ArrayList<>(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (queryCallback != null) {
                    queryCallback.onBillingPurchaseQueryFinished(RESPONSE_OK, result);
                }
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setPurchasesForTest(List<PurchaseInfo> list) {
        purchases.clear();
        if (list != null) {
            purchases.addAll(list);
        }
    }
}
