/*
 * Merges the pieces of the local and purchased stores into one set and answers queries over it:
 * product ids for billing, owned pieces, downloadable pieces and pieces matching a purchase. Each
 * query rebuilds the set from both stores, so it reflects their current contents. applyInventory
 * and getPiecesForPurchase write purchase data onto the pieces themselves.
 */
package org.ixvatec.violinpracticepartner.i;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.ixvatec.violinpracticepartner.c.AppComponent;
import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.e.EntitlementChecker;
import org.ixvatec.violinpracticepartner.h.Inventory;

/**
 * Repository for managing pieces
 */
public class PieceRepository {

    private static PieceRepository instance;
    private EntitlementChecker entitlementChecker;
    private LocalPieceStore localStore;
    private PurchasedPieceStore purchasedStore;

    public PieceRepository() {
        localStore = LocalPieceStore.getInstance();
        purchasedStore = PurchasedPieceStore.getInstance();
        entitlementChecker = AppComponent.getInstance().getEntitlementChecker();
    }

    public static PieceRepository getInstance() {
        if (instance == null) {
            instance = new PieceRepository();
        }
        return instance;
    }

    /**
     * A HashSet, so a piece held by both stores appears once, by Piece equality; iteration order
     * is not fixed.
     */
    public HashSet<Piece> getAllPieces() {
        HashSet<Piece> allPieces = new HashSet<>();
        allPieces.addAll(localStore.getPieces());
        allPieces.addAll(purchasedStore.getPieces());
        return allPieces;
    }

    public List<String> getPieceIds() {
        List<String> pieceIds = new ArrayList<>();
        for (Piece piece : getAllPieces()) {
            // Null or empty product ids are left out, since they cannot be queried from billing.
            if (piece.getProductId() != null && !"".equals(piece.getProductId())) {
                pieceIds.add(piece.getProductId());
            }
        }
        return pieceIds;
    }

    /**
     * Pieces that are owned by the user
     */
    public List<Piece> getOwnedPieces() {
        List<Piece> ownedPieces = new ArrayList<>();
        for (Piece piece : getAllPieces()) {
            if (piece.isPurchased()) {
                ownedPieces.add(piece);
            }
        }
        return ownedPieces;
    }

    /**
     * Pieces that are downloadable
     */
    public List<Piece> getDownloadablePieces() {
        // A piece must be owned, allowed by the entitlement checker and have a download URL.
        List<Piece> downloads = new ArrayList<>();
        for (Piece piece : getOwnedPieces()) {
            if (entitlementChecker.canDownload(piece)) {
                if (piece.getDownloadUrl() != null) {
                    downloads.add(piece);
                }
            }
        }
        return downloads;
    }

    /**
     * Each piece gets the SKU details and purchase whose SKU equals its product id, with null for
     * either when none matches.
     */
    public void applyInventory(Inventory inventory) {
        for (Piece piece : getAllPieces()) {
            // Apply pricing and purchase information
            piece.setPurchaseInfo(inventory.findSkuDetails(piece.getProductId()), inventory.findPurchase(piece.getProductId()));
        }
    }

    public List<Piece> getPiecesForPurchase(Purchase purchase) {
        List<Piece> purchasedPieces = new ArrayList<>();
        if (purchase == null) return purchasedPieces;
        // Matches on product id equal to the purchase's SKU and stores the purchase on each
        // matching piece as it goes.
        for (Piece piece : getAllPieces()) {
            // Pieces without a product id can't match a purchase
            if (piece.getProductId() != null && piece.getProductId().equals(purchase.getSku())) {
                piece.setPurchase(purchase);
                purchasedPieces.add(piece);
            }
        }
        return purchasedPieces;
    }

    /**
     * False as soon as any owned piece is among the target's excluded pieces; true when nothing is
     * owned.
     */
    public boolean isAllowed(Piece purchaseTarget) {
        for (Piece owned : getOwnedPieces()) {
            if (purchaseTarget.getExcludedPieces().contains(owned)) {
                return false;
            }
        }
        return true;
    }
}
