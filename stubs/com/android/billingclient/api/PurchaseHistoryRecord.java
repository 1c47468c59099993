// Stand-in for Play Billing's PurchaseHistoryRecord: one paid purchase in the store's history.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class PurchaseHistoryRecord {
    private final String productId;

    PurchaseHistoryRecord(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Always 1, where Play Billing reports the quantity bought.
     */
    public int getQuantity() {
        return 1;
    }
}
