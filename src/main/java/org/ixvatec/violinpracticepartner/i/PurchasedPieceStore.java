/*
 * Lazily created singleton holding no list of its own: each call asks the catalogue loader
 * currently held for its products, so a replaced loader is seen at once.
 */
package org.ixvatec.violinpracticepartner.i;

import java.util.List;

import org.ixvatec.violinpracticepartner.d.Product;

/**
 * The catalogue's products, the pieces that are bought in the app.
 */
public class PurchasedPieceStore {

    private static PurchasedPieceStore instance;

    public static PurchasedPieceStore getInstance() {
        if (instance == null) {
            instance = new PurchasedPieceStore();
        }
        return instance;
    }

    public List<Product> getPieces() {
        return CatalogLoader.getInstance().getProducts();
    }
}
