// The store behind the Play Billing stand-in (no Google Play here): its catalogue is what the run
// sells with sell(), and its record holds the purchases it issued. A billing flow ends unpaid
// unless the run calls payNext() first. The pay server stand-in (standin.PayRoutes) reads the record.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInStore {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Record> record = new LinkedHashMap<>();
    private static boolean payNext;

    private static final class Record {
        final String productId;
        final String orderId;
        boolean acknowledged;
        boolean consumed;

        Record(String productId, String orderId) {
            this.productId = productId;
            this.orderId = orderId;
        }
    }

    private StandInStore() {
    }

    /** Empties the catalogue and the record of purchases. */
    public static synchronized void reset() {
        catalogue.clear();
        record.clear();
        payNext = false;
    }

    /** Puts a one-time product in the catalogue. */
    public static synchronized void sell(String productId, String formattedPrice, long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode)));
    }

    /** The user pays in the next billing flow. */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** The paid purchase the store issued with this token, or null if it issued none. */
    public static synchronized Purchase paidPurchase(String token) {
        Record r = record.get(token);
        // Always in PURCHASED state; the PENDING state that Google Play can report for a payment
        // still being made never occurs here.
        return r == null ? null : new Purchase(token, r.productId, r.orderId, Purchase.PurchaseState.PURCHASED, r.acknowledged);
    }

    public static synchronized boolean isConsumed(String token) {
        Record r = record.get(token);
        return r != null && r.consumed;
    }

    static synchronized List<ProductDetails> details(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            if (catalogue.containsKey(product.productId)) list.add(catalogue.get(product.productId));
        }
        return list;
    }

    /** Ends a billing flow: the purchase issued, or null when the flow ends without payment. */
    static synchronized Purchase checkout(String productId) {
        // A product already owned and not yet consumed can be bought again here, where Google Play
        // refuses with ITEM_ALREADY_OWNED.
        if (!payNext || !catalogue.containsKey(productId)) return null;
        payNext = false;
        String token = UUID.randomUUID().toString();
        record.put(token, new Record(productId, "GPA.STANDIN-" + (record.size() + 1)));
        return paidPurchase(token);
    }

    static synchronized boolean consume(String token) {
        Record r = record.get(token);
        if (r == null || r.consumed) return false;
        r.consumed = true;
        return true;
    }

    static synchronized boolean acknowledge(String token) {
        Record r = record.get(token);
        if (r == null) return false;
        r.acknowledged = true;
        return true;
    }

    /** Paid purchases not yet consumed. */
    static synchronized List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        for (String token : record.keySet()) {
            if (!record.get(token).consumed) list.add(paidPurchase(token));
        }
        return list;
    }

    static synchronized List<PurchaseHistoryRecord> history() {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Record r : record.values()) list.add(new PurchaseHistoryRecord(r.productId));
        return list;
    }
}
