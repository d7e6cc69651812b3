// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The store's purchases of this user: none, unless test code adds one
    static final List<Purchase> sPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener fListener;

    private BillingClient(PurchasesUpdatedListener aListener) {
        fListener = aListener;
    }

    public static Builder newBuilder(Context aContext) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener fListener;

        public Builder setListener(PurchasesUpdatedListener aListener) {
            fListener = aListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(fListener);
        }
    }

    public void startConnection(BillingClientStateListener aListener) {
        aListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String aSkuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(sPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams aParams, SkuDetailsResponseListener aListener) {
        List<SkuDetails> tDetails = new ArrayList<>();
        for (String tSku : aParams.fSkus) {
            tDetails.add(new SkuDetails(tSku));
        }
        aListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), tDetails);
    }

    // The user leaves the purchase dialog without paying, unless the store holds a pending
    // purchase of that product, which then completes.
    public BillingResult launchBillingFlow(Activity aActivity, BillingFlowParams aParams) {
        for (Purchase tPurchase : sPurchases) {
            if (tPurchase.getSku().equals(aParams.fSkuDetails.getSku())) {
                tPurchase.fState = Purchase.PurchaseState.PURCHASED;
                List<Purchase> tBought = new ArrayList<>();
                tBought.add(tPurchase);
                fListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), tBought);
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        fListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams aParams, AcknowledgePurchaseResponseListener aListener) {
        for (Purchase tPurchase : sPurchases) {
            if (aParams.fPurchaseToken != null && aParams.fPurchaseToken.equals(tPurchase.getPurchaseToken())) {
                tPurchase.fAcknowledged = true;
                aListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                return;
            }
        }
        aListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR));
    }
}
