/*
 * Lazily created singleton that keeps no list of its own and asks the catalogue loader for its
 * tracks on every call.
 */
package org.ixvatec.violinpracticepartner.i;

import java.util.List;

import org.ixvatec.violinpracticepartner.d.Track;

/**
 * The catalogue's tracks.
 */
public class LocalPieceStore {

    private static LocalPieceStore instance;

    public static LocalPieceStore getInstance() {
        if (instance == null) {
            instance = new LocalPieceStore();
        }
        return instance;
    }

    public List<Track> getPieces() {
        return CatalogLoader.getInstance().getTracks();
    }
}
