// Stand-in for Play Billing's Purchase: a purchase the stand-in store issued (see StandInStore).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final String productId;
    private final String orderId;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String purchaseToken, String productId, String orderId, int purchaseState, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    /**
     * Always one product here, whereas Play Billing's Purchase can list several.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Lacks Play Billing's UNSPECIFIED_STATE (0).
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
