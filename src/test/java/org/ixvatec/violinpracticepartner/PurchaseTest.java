/*
 * Drives the purchase manager and repository against the shipped catalogue, with purchases held
 * through AppTest.hold. It checks that a query applies SKU details and purchases or reports an
 * error, which pieces are owned, downloadable and allowed, and what the purchase flow does for
 * completed, pending and cancelled purchases.
 */
package org.ixvatec.violinpracticepartner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.ixvatec.violinpracticepartner.h.InAppPurchaseManager;
import org.ixvatec.violinpracticepartner.h.Inventory;
import org.ixvatec.violinpracticepartner.i.CatalogLoader;
import org.ixvatec.violinpracticepartner.i.PieceRepository;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PurchaseTest extends AppTest {

    /**
     * JUnit makes a new instance per test, so these are fetched after the previous test's teardown
     * and belong to this test's app.
     */
    private final InAppPurchaseManager manager = InAppPurchaseManager.getInstance();
    private final PieceRepository repository = PieceRepository.getInstance();
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Records query results, errors and listener calls in the order they happen.
     */
    private final List<String> answers = new ArrayList<>();

    private void query() {
        manager.queryPurchases(new InAppPurchaseManager.InventoryCallback() {
            @Override
            public void onResult(Inventory inventory) {
                answers.add("result");
            }

            @Override
            public void onError(String lastError) {
                answers.add(lastError);
            }
        });
    }

    @Test
    public void appliesPricesAndPurchasesElseReportsTheError() {
        hold("grade1", Purchase.PurchaseState.PURCHASED);
        query();
        // After one successful query grade1 is owned, while grade2 has SKU details but no
        // purchase.
        assertEquals(asList("result"), answers);
        assertTrue(piece("grade1").isPurchased());
        assertEquals(APP_ID + "grade2", piece("grade2").getSkuDetails().getSku());
        assertFalse(piece("grade2").isPurchased());

        hold("grade2", Purchase.PurchaseState.PURCHASED);
        // With the query forced to fail, the held grade2 purchase is not applied, so grade2 stays
        // unowned.
        BillingClient.setQueryResponseCode(BillingClient.BillingResponseCode.ERROR);
        query();
        assertEquals(asList("result", "SKU query failed"), answers);
        assertFalse(piece("grade2").isPurchased());
    }

    @Test
    public void ownsFreeTrackAndDownloadsOnlyWhatItsRequirementsAllow() {
        hold("grade2extras", Purchase.PurchaseState.PURCHASED);
        query();
        // Track 3 is free and so owned without a purchase; grade2extras is owned but needs grade2,
        // so nothing is downloadable yet, not even the free track.
        assertEquals(new HashSet<>(asList(CatalogLoader.getInstance().getTracks().get(3), piece("grade2extras"))),
                new HashSet<>(repository.getOwnedPieces()));
        assertTrue(repository.getDownloadablePieces().isEmpty());

        // Once grade2 is held too, grade2 and grade2extras both become downloadable.
        hold("grade2", Purchase.PurchaseState.PURCHASED);
        query();
        assertEquals(new HashSet<>(asList(piece("grade2"), piece("grade2extras"))),
                new HashSet<>(repository.getDownloadablePieces()));
    }

    @Test
    public void bundleIsNotAllowedOnceABookItExcludesIsOwned() {
        // allgrades is allowed until grade1, which it excludes, is owned; grade2 stays allowed
        // throughout.
        assertTrue(repository.isAllowed(piece("allgrades")));
        hold("grade1", Purchase.PurchaseState.PURCHASED);
        query();
        assertFalse(repository.isAllowed(piece("allgrades")));
        assertTrue(repository.isAllowed(piece("grade2")));
    }

    @Test
    public void buyingMarksAcknowledgesQueuesAndNotifies() {
        Purchase purchase = hold("grade1", Purchase.PurchaseState.PURCHASED);
        InAppPurchaseManager.PurchaseListener listener = () -> answers.add("changed");
        manager.addListener(listener);
        // With a held purchase the flow is expected to finish before launchPurchaseFlow returns:
        // the piece owned, the purchase acknowledged, one service connection bound for the
        // download, and the listener told once.
        manager.launchPurchaseFlow(activity, piece("grade1"));
        assertTrue(piece("grade1").isPurchased());
        assertTrue(purchase.isAcknowledged());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals(asList("changed"), answers);

        manager.removeListener(listener);
        // After removeListener the second purchase adds nothing to answers.
        manager.launchPurchaseFlow(activity, piece("grade2"));
        assertEquals(asList("changed"), answers);
    }

    @Test
    public void pendingPurchaseOrCancelOwnsNothing() {
        manager.addListener(() -> answers.add("changed"));
        // With nothing held the flow ends without a purchase, yet listeners are still told.
        manager.launchPurchaseFlow(activity, piece("grade2"));
        assertFalse(piece("grade2").isPurchased());
        assertFalse(manager.hasPendingPurchase());

        hold("grade2", Purchase.PurchaseState.PENDING);
        // A pending purchase is recorded as pending but owns nothing, and neither case binds the
        // download service.
        manager.launchPurchaseFlow(activity, piece("grade2"));
        assertTrue(manager.hasPendingPurchase());
        assertFalse(piece("grade2").isPurchased());
        assertEquals(asList("changed", "changed"), answers);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
