// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails fSkuDetails;

    private BillingFlowParams(SkuDetails aSkuDetails) {
        fSkuDetails = aSkuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails fSkuDetails;

        public Builder setSkuDetails(SkuDetails aSkuDetails) {
            fSkuDetails = aSkuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(fSkuDetails);
        }
    }
}
