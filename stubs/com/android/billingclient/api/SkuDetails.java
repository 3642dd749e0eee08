// Stand-in for the Google Play Billing library, which no registry here serves: only the members
// that the app calls. See BillingClient for what the stand-in store does.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Takes only the SKU and carries no price or title, unlike the library, which parses Play
     * JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
