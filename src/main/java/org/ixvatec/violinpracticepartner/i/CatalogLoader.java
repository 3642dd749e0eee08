/*
 * Builds the catalogue of tracks, products and product groups from the bundled raw tracks JSON.
 * The first getter that finds its list null calls load, which parses groups, then tracks, then
 * products, skipping entries that fail, and afterwards cross-links them in linkRelations.
 * Localized fields are chosen for the device locale with en-GB as fallback, product ids are
 * prefixed with the app id so tracks and products compare equal, and each track passes through the
 * EntitlementChecker as it is parsed.
 */
package org.ixvatec.violinpracticepartner.i;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ixvatec.cellopracticepartner.R;
import org.ixvatec.violinpracticepartner.PracticePartnerApplication;
import org.ixvatec.violinpracticepartner.c.AppComponent;
import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.d.Product;
import org.ixvatec.violinpracticepartner.d.ProductGroup;
import org.ixvatec.violinpracticepartner.d.Track;
import org.ixvatec.violinpracticepartner.e.EntitlementChecker;
import org.ixvatec.violinpracticepartner.e.SyllabusParser;
import org.ixvatec.violinpracticepartner.g.AppConfig;
import org.ixvatec.violinpracticepartner.j.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogLoader {

    private static CatalogLoader instance;

    /**
     * All three lists are assigned together at the end of load, so they are either all null or all
     * set.
     */
    private ArrayList<Track> tracks;
    private ArrayList<Product> products;
    private ArrayList<ProductGroup> productGroups;

    /**
     * Private, so the loader is reached through getInstance; the entitlement checker is fetched
     * here because parseTrack needs it during load.
     */
    private CatalogLoader() {
        entitlementChecker = AppComponent.getInstance().getEntitlementChecker();
    }

    /**
     * Needs all three lists set. Products link to groups, to other products and to tracks; tracks
     * link only to groups, since track-to-product links are made from the product side.
     */
    private void linkRelations() {
        // Cross-reference all relations
        for (Product product : products) {
            linkPieceToGroups(product);
            linkProductToProducts(product);
            linkProductToTracks(product);
        }
        for (Track track : tracks) {
            linkPieceToGroups(track);
        }
    }

    /**
     * Lists are built locally and assigned at the end, so a failure to read or parse the top level
     * leaves empty lists rather than null, and the getters then do not reload.
     */
    private void load() {
        ArrayList<Track> tracks = new ArrayList<>();
        ArrayList<Product> products = new ArrayList<>();
        ArrayList<ProductGroup> productGroups = new ArrayList<>();

        try {
            JSONObject json = readTracksJson();
            // getJSONArray throws when a key is absent, and all three are read before any parsing,
            // so one missing key leaves all three lists empty.
            JSONArray trackEntries = json.getJSONArray("tracks");
            JSONArray productGroupEntries = json.getJSONArray("productGroups");
            JSONArray productEntries = json.getJSONArray("products");

            if (productGroupEntries != null) {
                for (int i = 0; i < productGroupEntries.length(); i++) {
                    JSONObject productGroupEntry = productGroupEntries.getJSONObject(i);
                    // A bad entry is logged and skipped, so one malformed group does not lose the
                    // others; the track and product loops work the same way.
                    try {
                        productGroups.add(parseProductGroup(productGroupEntry));
                    } catch (JSONException exception) {
                        Log.e("JSONParser", "Error parsing this product group json", exception);
                    }
                }
            }

            if (trackEntries != null) {
                for (int i = 0; i < trackEntries.length(); i++) {
                    JSONObject trackEntry = trackEntries.getJSONObject(i);
                    try {
                        tracks.add(parseTrack(trackEntry));
                    } catch (JSONException exception) {
                        Log.e("JSONParser", "Error parsing this piece json", exception);
                    }
                }
            }

            if (productEntries != null) {
                for (int i = 0; i < productEntries.length(); i++) {
                    JSONObject productEntry = productEntries.getJSONObject(i);
                    try {
                        products.add(parseProduct(productEntry));
                    } catch (JSONException exception) {
                        Log.e("JSONParser", "Error parsing this product json", exception);
                    }
                }
            }

        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing json", e);
        } catch (IOException e) {
            Log.e("JSONParser", "Error parsing json", e);
        }

        this.tracks = tracks;
        this.products = products;
        this.productGroups = productGroups;

        // Runs even after an error, linking whatever was parsed.
        linkRelations();
    }

    public static CatalogLoader getInstance() {
        if (instance == null) {
            instance = new CatalogLoader();
        }
        return instance;
    }

    /**
     * Locale.toString gives forms like en_GB; the three listed locales map to the hyphenated keys
     * in the JSON and others pass unchanged, e.g. a French device yields fr_FR.
     */
    private String getLocale() {
        String locale = Locale.getDefault().toString();

        // Map these locales to the keys used in the json
        if (Locale.UK.toString().equalsIgnoreCase(locale)) {
            locale = "en-GB";
        } else if (Locale.SIMPLIFIED_CHINESE.toString().equalsIgnoreCase(locale)) {
            locale = "zh-Hans";
        } else if (Locale.TRADITIONAL_CHINESE.toString().equalsIgnoreCase(locale)) {
            locale = "zh-Hant";
        }
        return locale;
    }

    /**
     * Reads the whole resource as UTF-8 in 1024-char chunks into a string and parses it; the input
     * stream is closed even if reading fails.
     */
    private JSONObject readTracksJson() throws IOException, JSONException {
        InputStream is = PracticePartnerApplication.appContext.getResources().openRawResource(R.raw.tracks);
        /** Read file */
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        String jsonString = writer.toString();
        writer.close();
        // Malformed text throws JSONException, which load logs.
        return new JSONObject(jsonString);
    }

    /**
     * The first call parses the file; later calls return the same list.
     */
    public List<Track> getTracks() {
        if (tracks == null) {
            load();
        }
        return tracks;
    }

    private EntitlementChecker entitlementChecker;

    public List<ProductGroup> getProductGroups() {
        if (productGroups == null) {
            load();
        }
        return productGroups;
    }

    public List<Product> getProducts() {
        if (products == null) {
            load();
        }
        return products;
    }

    /**
     * trackId, performanceTrackName, inProducts, order and every localized field are required,
     * since a missing one throws and drops the track; the other keys are read only when present.
     * Entitlements are applied at the end, before linkRelations has run.
     */
    private Track parseTrack(JSONObject json) throws JSONException {
        Track track = new Track();
        track.setTrackId(json.getString("trackId"));
        track.setTrackTitle(getLocalizedString(json, "trackTitle"));
        track.setSubTitle(getLocalizedString(json, "subTitle"));
        track.setComposer(getLocalizedString(json, "composer"));
        track.setArranger(getLocalizedString(json, "arranger"));
        track.setList(getLocalizedString(json, "list"));
        track.setNumber(getLocalizedString(json, "number"));
        track.setListNumber(getLocalizedString(json, "listNumber"));
        track.setGrade(getLocalizedString(json, "grade"));
        track.setPieceNotes(getLocalizedString(json, "pieceNotes"));
        if (json.has("syllabus")) {
            // Without a syllabus key the parser is still called, with null.
            track.setSyllabus(SyllabusParser.parse(getLocalizedString(json, "syllabus")));
        } else {
            track.setSyllabus(SyllabusParser.parse(null));
        }
        track.setPerformanceTrackName(json.getString("performanceTrackName"));
        if (json.has("quantizedTrackName")) {
            track.setQuantizedTrackName(json.getString("quantizedTrackName"));
        }
        if (json.has("tonality")) {
            track.setTonality(json.getString("tonality"));
        }
        if (json.has("defaultKey")) {
            track.setDefaultKey(json.getString("defaultKey"));
        }
        if (json.has("count")) {
            track.setCount(json.getBoolean("count"));
        }
        track.setInProductIds(qualifyAll(toStringList(json.getJSONArray("inProducts"))));
        if (json.has("exclusive")) {
            track.setExclusiveProductIds(qualifyAll(toStringList(json.getJSONArray("exclusive"))));
        }
        track.setOrder(json.getInt("order"));
        if (json.has("productId")) {
            track.setProductId(qualify(json.getString("productId")));
        }
        if (json.has("inProductGroups")) {
            // Group ids stay unqualified, matching the plain groupId read in parseProductGroup.
            track.setProductGroupIds(toStringList(json.getJSONArray("inProductGroups")));
        }

        // Process entitlements for this track
        entitlementChecker.applyEntitlements(track);
        return track;
    }

    /**
     * productId, name and inGroups are required; productId and the id lists are qualified so they
     * compare equal to the qualified ids on tracks.
     */
    private Product parseProduct(JSONObject json) throws JSONException {
        Product product = new Product();
        product.setProductId(qualify(json.getString("productId")));
        if (json.has("syllabus")) {
            product.setSyllabus(SyllabusParser.parse(getLocalizedString(json, "syllabus")));
        } else {
            product.setSyllabus(SyllabusParser.parse(null));
        }
        product.setName(json.getString("name"));
        product.setProductGroupIds(toStringList(json.getJSONArray("inGroups")));
        if (json.has("inProducts")) {
            product.setInProductIds(qualifyAll(toStringList(json.getJSONArray("inProducts"))));
        }
        if (json.has("requires")) {
            product.setRequiredProductIds(qualifyAll(toStringList(json.getJSONArray("requires"))));
        }
        if (json.has("exclusive")) {
            product.setExclusiveProductIds(qualifyAll(toStringList(json.getJSONArray("exclusive"))));
        }
        return product;
    }

    private ProductGroup parseProductGroup(JSONObject json) throws JSONException {
        ProductGroup productGroup = new ProductGroup();
        productGroup.setGroupId(json.getString("groupId"));
        productGroup.setName(getLocalizedString(json, "name"));
        return productGroup;
    }

    /**
     * If another product lists this one in its inProducts, parent and child links are set on both;
     * requirements and exclusions come one way, from this product's own lists. As every product
     * gets a turn, each parent-child pair is linked once, during the parent's turn.
     */
    private void linkProductToProducts(Product product) {
        for (Product otherProduct : products) {
            // Any product with the same id is skipped, this one included, so a product that lists
            // itself never becomes its own parent.
            if (StringUtils.areEqual(product.getProductId(), otherProduct.getProductId())) {
                continue;
            }
            // Link related products
            if (otherProduct.getInProductIds().contains(product.getProductId())) {
                otherProduct.addParentProduct(product);
                product.addChildProduct(otherProduct);
            }

            // Link requirements
            if (product.getRequiredProductIds().contains(otherProduct.getProductId())) {
                product.addRequiredProduct(otherProduct);
            }

            // Link excluded products
            if (product.getExclusiveProductIds().contains(otherProduct.getProductId())) {
                product.addExcludedProduct(otherProduct);
            }
        }
    }

    /**
     * Used for both products and tracks; links piece and group both ways by group id.
     */
    private void linkPieceToGroups(Piece piece) {
        for (ProductGroup linkableProductGroup : productGroups) {
            if (piece.getProductGroupIds().contains(linkableProductGroup.getGroupId())) {
                piece.addProductGroup(linkableProductGroup);
                linkableProductGroup.addPiece(piece);
            }
        }
    }

    /**
     * Links each track whose inProducts names this product in both directions, and records this
     * product as a requirement of any track whose required ids name it.
     */
    private void linkProductToTracks(Product product) {
        for (Track track : tracks) {
            if (track.getInProductIds().contains(product.getProductId())) {
                product.addTrack(track);
                track.addParentProduct(product);
            }
            // Link requirements of the track
            if (track.getRequiredProductIds().contains(product.getProductId())) {
                track.addRequiredProduct(product);
            }
        }
    }

    /**
     * Uses toString on each element, so a number such as 5 becomes "5".
     */
    private List<String> toStringList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.get(i).toString());
        }
        return result;
    }

    /**
     * Lookup order is the exact locale key, its lowercase form, en-GB, en-gb, and failing those
     * the whole map as JSON text; for de_DE with only an en-GB entry, the en-GB string is
     * returned. An absent field throws.
     */
    private String getLocalizedString(JSONObject json, String name) throws JSONException {
        String locale = getLocale();

        JSONObject localizedMap = json.getJSONObject(name);

        if (localizedMap == null) {
            return null;
        } else if (localizedMap.has(locale)) {
            return localizedMap.getString(locale);
        } else if (localizedMap.has(locale.toLowerCase())) {
            return localizedMap.getString(locale.toLowerCase());
        } else if (localizedMap.has("en-GB")) {
            return localizedMap.getString("en-GB");
        } else if (localizedMap.has("en-GB".toLowerCase())) {
            return localizedMap.getString("en-GB".toLowerCase());
        } else {
            return localizedMap.toString();
        }
    }

    /**
     * Adds appId + "." unless already present, so calling it twice has no further effect. With the
     * fallback app id, "grade1" becomes "org.ixvatec.cellopracticepartner.grade1".
     */
    private String qualify(String id) {
        if (!id.startsWith(AppConfig.getAppId() + ".")) {
            return AppConfig.getAppId() + "." + id;
        }
        return id;
    }

    /**
     * Returns a new list in the same order; the input list is not changed.
     */
    private List<String> qualifyAll(List<String> ids) {
        List<String> qualifiedIds = new ArrayList<>();
        for (String id : ids) {
            qualifiedIds.add(qualify(id));
        }
        return qualifiedIds;
    }
}
