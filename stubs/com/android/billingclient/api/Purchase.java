// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int fResponseCode;
        private final List<Purchase> fPurchases;

        PurchasesResult(int aResponseCode, List<Purchase> aPurchases) {
            fResponseCode = aResponseCode;
            fPurchases = aPurchases;
        }

        public int getResponseCode() {
            return fResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return fPurchases;
        }
    }

    private final String fSku;
    private final String fPurchaseToken;
    int fState;
    boolean fAcknowledged;

    Purchase(String aSku, String aPurchaseToken, int aState) {
        fSku = aSku;
        fPurchaseToken = aPurchaseToken;
        fState = aState;
    }

    public String getSku() {
        return fSku;
    }

    public String getPurchaseToken() {
        return fPurchaseToken;
    }

    public int getPurchaseState() {
        return fState;
    }

    public boolean isAcknowledged() {
        return fAcknowledged;
    }
}
