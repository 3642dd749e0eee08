/*
 * Holds the SKU details and purchases from one query and finds either by SKU id, returning null
 * when none matches; PieceRepository.applyInventory uses it to give each piece its price data and
 * purchase.
 */
package org.ixvatec.violinpracticepartner.h;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.ixvatec.violinpracticepartner.j.StringUtils;

public class Inventory {

    private List<SkuDetails> skuDetails;
    private List<Purchase> purchases;

    public Inventory(List<SkuDetails> skuDetails, List<Purchase> purchases) {
        this.skuDetails = skuDetails;
        this.purchases = purchases;
    }

    public Purchase findPurchase(String skuId) {
        // Purchases are missing when querying them failed
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (StringUtils.areEqual(purchase.getSku(), skuId)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Unlike purchases, skuDetails is iterated without a null check, so the list given to the
     * constructor must not be null.
     */
    public SkuDetails findSkuDetails(String skuId) {
        for (SkuDetails skuDetail : skuDetails) {
            if (StringUtils.areEqual(skuDetail.getSku(), skuId)) {
                return skuDetail;
            }
        }
        return null;
    }
}
