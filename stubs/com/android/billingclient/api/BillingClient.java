// Stand-in for the Google Play Billing library, which no registry here serves: only the members
// that the app calls. The store connects at once and answers SKU details for every SKU asked for,
// but holds no purchase for the user and takes no payment: a purchase flow answers USER_CANCELED.
// Only a test's own static calls (holdPurchase, setQueryResponseCode, reset) change that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static int queryResponseCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the store holds this purchase for the user. */
    public static void holdPurchase(Purchase purchase) {
        heldPurchases.add(purchase);
    }

    /** For tests: the SKU and purchase queries answer this code. */
    public static void setQueryResponseCode(int responseCode) {
        queryResponseCode = responseCode;
    }

    /** For tests: no purchase held, queries answer OK. */
    public static void reset() {
        heldPurchases.clear();
        queryResponseCode = BillingResponseCode.OK;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once, before returning; the library connects asynchronously and calls back
     * later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (queryResponseCode != BillingResponseCode.OK) {
            responseListener.onSkuDetailsResponse(new BillingResult(queryResponseCode, "SKU query failed"), null);
            return;
        }
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        // Makes details for every SKU asked, even unknown ones, which the library leaves out.
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), skuDetailsList);
    }

    /**
     * Ignores the type and returns every held purchase; the library returns only purchases of that
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        boolean ok = queryResponseCode == BillingResponseCode.OK;
        return new Purchase.PurchasesResult(new BillingResult(queryResponseCode, ok ? "" : "Purchase query failed"),
            ok ? new ArrayList<>(heldPurchases) : null);
    }

    /**
     * Shows no purchase screen: the listener hears the outcome before this returns, unlike the
     * library, which reports after the user acts in Play.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = findHeld(params.getSkuDetails().getSku(), null);
        if (purchase != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findHeld(null, params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR, "No such purchase"));
            return;
        }
        purchase.setAcknowledged();
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    private static Purchase findHeld(String sku, String purchaseToken) {
        for (Purchase purchase : heldPurchases) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
