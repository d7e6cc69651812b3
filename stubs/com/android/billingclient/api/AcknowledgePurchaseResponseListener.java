// STAND-IN for the Google Play billing library, which is not served here; no billing service is
// rebuilt. Only what ButtonGroupMain calls. The store behind it holds no purchase of this user, so
// it answers unpaid; only test code in this package can put a purchase into it.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult aResult);
}
