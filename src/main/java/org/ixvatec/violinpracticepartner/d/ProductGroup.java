/*
 * A named group keyed by groupId whose pieces list can mix products and tracks, e.g. the first
 * shipped group holds both grade1 and the Minuet track, and each piece holds the reverse link.
 */
package org.ixvatec.violinpracticepartner.d;

import java.util.ArrayList;
import java.util.List;

public class ProductGroup {

    private String groupId;
    private String name;
    private List<Piece> pieces = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Piece> getPieces() {
        return pieces;
    }

    public void addPiece(Piece piece) {
        pieces.add(piece);
    }
}
