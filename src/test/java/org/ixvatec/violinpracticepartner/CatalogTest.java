/*
 * Checks the catalogue loader against the shipped JSON resource and against small JSON strings fed
 * in through a replaced Resources object. It covers the links the loader builds, the per-locale
 * choice of text, the count of pieces and SKU ids in the repository, and how entries or whole
 * files that break the expected shape are dropped.
 */
package org.ixvatec.violinpracticepartner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.ixvatec.violinpracticepartner.d.Product;
import org.ixvatec.violinpracticepartner.d.ProductGroup;
import org.ixvatec.violinpracticepartner.d.Track;
import org.ixvatec.violinpracticepartner.i.CatalogLoader;
import org.ixvatec.violinpracticepartner.i.PieceRepository;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class CatalogTest extends AppTest {

    @Test
    public void loadsShippedCatalogueAndLinksIt() {
        // Products are read in file order, so the indexes below name grade1, grade2 and the
        // allgrades bundle.
        CatalogLoader loader = CatalogLoader.getInstance();
        assertEquals(4, loader.getTracks().size());
        assertEquals(2, loader.getProductGroups().size());
        Product grade1 = loader.getProducts().get(0);
        Product grade2 = loader.getProducts().get(1);
        Product allGrades = loader.getProducts().get(2);
        Track minuet = loader.getTracks().get(0);
        ProductGroup books = loader.getProductGroups().get(0);
        assertEquals(APP_ID + "grade1", grade1.getProductId());
        assertEquals("Minuet", minuet.getTrackTitle());
        assertEquals(asList("Grade 1", "Strings"), grade1.getSyllabus());
        assertEquals(asList(grade1), minuet.getParentProducts());
        // Minuet has no exclusive ids, while allgrades excludes both books it bundles.
        assertTrue(minuet.getExclusiveProductIds().isEmpty());
        assertEquals(asList(minuet), grade1.getTracks());
        assertEquals(asList(allGrades), grade1.getParentProducts());
        assertEquals(asList(grade1, grade2), allGrades.getChildProducts());
        assertEquals(asList(grade1, grade2), allGrades.getExcludedPieces());
        // The fourth product requires grade2, the link that PurchaseTest relies on for downloads.
        assertEquals(asList(grade2), loader.getProducts().get(3).getRequiredProducts());
        // Links go both ways: the track lists its group, and the group lists both the track and
        // the product.
        assertEquals(asList(books), minuet.getProductGroups());
        assertTrue(books.getPieces().containsAll(asList(grade1, minuet)));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void picksTitleOfLocaleElseEnGb() {
        assertEquals("小步舞曲", CatalogLoader.getInstance().getTracks().get(0).getTrackTitle());
        assertEquals("Gavotte", CatalogLoader.getInstance().getTracks().get(1).getTrackTitle());
    }

    @Test
    public void listsPiecesAndTheirSkuIds() {
        PieceRepository repository = PieceRepository.getInstance();
        // Eight pieces but only five SKU ids, so pieces without a product id, such as Minuet, are
        // left out of getPieceIds.
        assertEquals(8, repository.getAllPieces().size());
        assertEquals(new HashSet<>(asList(APP_ID + "grade1", APP_ID + "grade2", APP_ID + "allgrades",
                APP_ID + "grade2extras", APP_ID + "bourree")), new HashSet<>(repository.getPieceIds()));
    }

    @Test
    public void skipsBadEntryAndGivesEmptyListsWithoutAnArray() throws Exception {
        // The good track fills every other text field with an en-GB map, as track() does.
        String goodTrack = track("good", "{\"en-GB\":\"Good\"}");
        // The bad track's title is a plain string and product b has no name; each is dropped on
        // its own, leaving one track and one product.
        CatalogLoader loader = loaderFor("{\"productGroups\":[],\"tracks\":[" + goodTrack + ","
                + track("bad", "\"not localized\"") + "],\"products\":[{\"productId\":\"a\",\"name\":\"A\","
                + "\"inGroups\":[]},{\"productId\":\"b\",\"inGroups\":[]}]}");
        assertEquals("Good", loader.getTracks().get(0).getTrackTitle());
        assertEquals(1, loader.getTracks().size());
        assertEquals(1, loader.getProducts().size());

        // Without a productGroups array the test expects all three lists empty, even though a
        // valid track is present.
        loader = loaderFor("{\"tracks\":[" + goodTrack + "],\"products\":[]}");
        assertTrue(loader.getTracks().isEmpty());
        assertTrue(loader.getProducts().isEmpty());
        assertTrue(loader.getProductGroups().isEmpty());
    }

    /**
     * Builds a minimal track entry: id, performanceTrackName, empty inProducts, order 1, the given
     * title JSON, and an empty en-GB map for each other text field.
     */
    private static String track(String id, String title) {
        StringBuilder json = new StringBuilder("{\"trackId\":\"" + id + "\",\"performanceTrackName\":\"p\","
                + "\"inProducts\":[],\"order\":1,\"trackTitle\":" + title);
        for (String field : asList("subTitle", "composer", "arranger", "list", "number", "listNumber", "grade",
                "pieceNotes")) {
            json.append(",\"").append(field).append("\":{\"en-GB\":\"\"}");
        }
        return json.append("}").toString();
    }

    /** A fresh loader whose raw resource is the given JSON. */
    private static CatalogLoader loaderFor(String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }
        };
        PracticePartnerApplication.appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // Runs after appContext is replaced, so the instance built next reads its resource through
        // the overridden Resources.
        clearInstance(CatalogLoader.class);
        return CatalogLoader.getInstance();
    }
}
