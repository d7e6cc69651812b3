// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String fPurchaseToken;

    private AcknowledgePurchaseParams(String aPurchaseToken) {
        fPurchaseToken = aPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String fPurchaseToken;

        public Builder setPurchaseToken(String aPurchaseToken) {
            fPurchaseToken = aPurchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(fPurchaseToken);
        }
    }
}
