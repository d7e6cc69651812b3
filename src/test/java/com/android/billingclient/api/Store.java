package com.android.billingclient.api;

/** Test code only: what this user has bought in the billing stand-in's store. */
public final class Store {
    private Store() {
    }

    public static void clear() {
        BillingClient.sPurchases.clear();
    }

    public static Purchase add(String sku, String token, int state) {
        Purchase purchase = new Purchase(sku, token, state);
        BillingClient.sPurchases.add(purchase);
        return purchase;
    }
}
