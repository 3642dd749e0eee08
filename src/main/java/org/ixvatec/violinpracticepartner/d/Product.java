/*
 * A named product that bundles tracks and, for bundles such as allgrades, child products; the
 * loader fills both lists and the parent links on the children, so the graph can be walked either
 * way.
 */
package org.ixvatec.violinpracticepartner.d;

import java.util.ArrayList;
import java.util.List;

public class Product extends Piece {

    private String name;
    private List<Product> childProducts = new ArrayList<>();
    private List<Track> tracks = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Product> getChildProducts() {
        return childProducts;
    }

    public void addChildProduct(Product product) {
        childProducts.add(product);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }
}
