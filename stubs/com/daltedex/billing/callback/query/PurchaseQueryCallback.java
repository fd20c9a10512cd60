// Stand-in for the billing SDK's purchase query callback (not served).
package com.daltedex.billing.callback.query;

import com.daltedex.billing.bean.PurchaseInfo;

import java.util.List;

public interface PurchaseQueryCallback {

    void onBillingPurchaseQueryFinished(int responseCode, List<PurchaseInfo> purchases);
}
