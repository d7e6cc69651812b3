// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> fSkus;

    private SkuDetailsParams(List<String> aSkus) {
        fSkus = aSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> fSkus;

        public Builder setSkusList(List<String> aSkus) {
            fSkus = aSkus;
            return this;
        }

        public Builder setType(String aType) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(fSkus);
        }
    }
}
