/*
 * Common state of every catalogue entry: ids read from the catalogue sit beside the object lists
 * that the loader links from them, and billing's SKU details and purchase sit beside an
 * entitlement flag. isPurchased combines the flag with the purchase state, EntitlementChecker
 * reads the required products, and getDownloadUrl joins the configured API base URL with the
 * product id. Getters hand out the live lists, so adding to a returned list changes the piece, and
 * the id setters keep the caller's list as the piece's own.
 */
package org.ixvatec.violinpracticepartner.d;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.ixvatec.violinpracticepartner.g.AppConfig;

/**
 * Base of tracks and products: catalogue links and purchase state. Equality is identity, as
 * pieces are the catalogue's own objects.
 */
public class Piece {

    private String productId;
    /**
     * Group ids as read from the catalogue; productGroups holds the matching ProductGroup objects
     * once they are linked, and the add methods append without checking for duplicates.
     */
    private List<String> productGroupIds = new ArrayList<>();
    private List<ProductGroup> productGroups = new ArrayList<>();
    /**
     * Ids of the products that list this piece; a track with any of them, or with its own product
     * id, counts as sold to EntitlementChecker.
     */
    private List<String> inProductIds = new ArrayList<>();
    private List<String> requiredProductIds = new ArrayList<>();
    /**
     * Filled from requiredProductIds; canDownload needs every entry purchased, e.g. grade2extras
     * requires grade2, so it is not downloadable until grade2 is bought.
     */
    private List<Piece> requiredProducts = new ArrayList<>();
    private List<String> exclusiveProductIds = new ArrayList<>();
    /**
     * Filled from exclusiveProductIds; the allgrades bundle lists grade1 and grade2 here, and once
     * grade1 is owned the repository no longer allows allgrades.
     */
    private List<Piece> excludedPieces = new ArrayList<>();
    /**
     * Products that contain this piece, e.g. Minuet's parent is grade1 and grade1's parent is
     * allgrades.
     */
    private List<Product> parentProducts = new ArrayList<>();
    /**
     * Syllabus entries, e.g. grade1 holds Grade 1 and Strings.
     */
    private List<String> syllabus = new ArrayList<>();

    /**
     * Set by EntitlementChecker; when true the piece counts as purchased with no purchase object
     * at all.
     */
    private boolean entitled;
    /**
     * From the SKU query; StartTest expects its SKU to equal the product id.
     */
    private SkuDetails skuDetails;
    private Purchase purchase;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<String> getProductGroupIds() {
        return productGroupIds;
    }

    public void setProductGroupIds(List<String> productGroupIds) {
        this.productGroupIds = productGroupIds;
    }

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    public void addProductGroup(ProductGroup productGroup) {
        productGroups.add(productGroup);
    }

    public List<String> getInProductIds() {
        return inProductIds;
    }

    public void setInProductIds(List<String> inProductIds) {
        this.inProductIds = inProductIds;
    }

    public List<String> getRequiredProductIds() {
        return requiredProductIds;
    }

    public void setRequiredProductIds(List<String> requiredProductIds) {
        this.requiredProductIds = requiredProductIds;
    }

    public List<Piece> getRequiredProducts() {
        return requiredProducts;
    }

    public void addRequiredProduct(Piece product) {
        requiredProducts.add(product);
    }

    public List<String> getExclusiveProductIds() {
        return exclusiveProductIds;
    }

    public void setExclusiveProductIds(List<String> exclusiveProductIds) {
        this.exclusiveProductIds = exclusiveProductIds;
    }

    public List<Piece> getExcludedPieces() {
        return excludedPieces;
    }

    public void addExcludedProduct(Piece product) {
        excludedPieces.add(product);
    }

    public List<Product> getParentProducts() {
        return parentProducts;
    }

    public void addParentProduct(Product product) {
        parentProducts.add(product);
    }

    public List<String> getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(List<String> syllabus) {
        this.syllabus = syllabus;
    }

    public void setEntitled(boolean entitled) {
        this.entitled = entitled;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Replaces both together, so a null purchase here clears ownership unless the piece is
     * entitled.
     */
    public void setPurchaseInfo(SkuDetails skuDetails, Purchase purchase) {
        this.skuDetails = skuDetails;
        this.purchase = purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Entitled, or paid for. A pending purchase does not own the piece.
     */
    public boolean isPurchased() {
        // The flag is checked first, so a free track reports true even with no purchase object.
        return entitled || (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
    }

    /**
     * Null when the piece has no product id, as there is nothing to download.
     */
    public String getDownloadUrl() {
        if (productId == null) {
            return null;
        }
        return AppConfig.getInstance().getApiBaseUrl() + "/pieces/" + productId;
    }
}
