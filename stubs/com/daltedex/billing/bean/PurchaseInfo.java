// Stand-in for the billing SDK's purchase record (not served): the product id and the purchase
// state the store reports.
package com.daltedex.billing.bean;

public class PurchaseInfo {

    public static final int STATE_PURCHASED = 0;
    public static final int STATE_CANCELED = 1;

    private final String sku;
    private final int purchaseState;

    public PurchaseInfo(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
