/*
 * Applies the free-or-sold rule to tracks and checks a piece's required products before download;
 * it keeps no state of its own.
 */
package org.ixvatec.violinpracticepartner.e;

import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.d.Track;
import org.ixvatec.violinpracticepartner.g.FeatureFlags;

/**
 * Decides which pieces are free and which may be downloaded.
 */
public class EntitlementChecker {

    /**
     * A track that nothing sells is free. While the trial is enabled every track is.
     */
    public void applyEntitlements(Track track) {
        // e.g. no product id and an empty inProducts list make the track free; Minuet, listed in
        // grade1, stays unentitled unless the trial flag is on.
        boolean sold = track.getProductId() != null || !track.getInProductIds().isEmpty();
        track.setEntitled(FeatureFlags.isTrialEnabled() || !sold);
    }

    /**
     * Every product that the piece requires must be purchased.
     */
    public boolean canDownload(Piece piece) {
        for (Piece requiredProduct : piece.getRequiredProducts()) {
            if (!requiredProduct.isPurchased()) {
                return false;
            }
        }
        return true;
    }
}
