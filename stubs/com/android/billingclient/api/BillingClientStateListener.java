// Stand-in for the Google Play Billing library, which no registry here serves: only the members
// that the app calls. See BillingClient for what the stand-in store does.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
