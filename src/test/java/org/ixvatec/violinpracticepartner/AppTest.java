/*
 * Base for the Robolectric tests: tears down every singleton after each test and gives helpers to
 * find a catalogue piece by short id and to hold a purchase for the billing client to report.
 * Product ids in the shipped catalogue are APP_ID followed by a short id, so tests pass only the
 * short part.
 */
package org.ixvatec.violinpracticepartner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;

import org.ixvatec.violinpracticepartner.c.AppComponent;
import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.g.AppConfig;
import org.ixvatec.violinpracticepartner.h.DownloadManager;
import org.ixvatec.violinpracticepartner.h.InAppPurchaseManager;
import org.ixvatec.violinpracticepartner.i.CatalogLoader;
import org.ixvatec.violinpracticepartner.i.LocalPieceStore;
import org.ixvatec.violinpracticepartner.i.PieceRepository;
import org.ixvatec.violinpracticepartner.i.PurchasedPieceStore;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app keeps its singletons in static fields, which outlive one test in Robolectric's sandbox:
 * each test ends by clearing them, so the next one starts the app afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Ends with a dot, e.g. grade1 becomes org.ixvatec.cellopracticepartner.grade1.
     */
    protected static final String APP_ID = "org.ixvatec.cellopracticepartner.";

    @After
    public void resetSingletons() throws Exception {
        // Each listed class must declare a static field named instance, or teardown fails with
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {AppComponent.class, AppConfig.class, CatalogLoader.class,
                LocalPieceStore.class, PurchasedPieceStore.class, PieceRepository.class,
                InAppPurchaseManager.class, DownloadManager.class}) {
            clearInstance(type);
        }
        // Tests set held purchases and the query response code through static calls, so those are
        // reset as well.
        BillingClient.reset();
    }

    protected static void clearInstance(Class<?> type) throws Exception {
        // getDeclaredField sees only the class's own fields, not inherited ones.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Searches every piece in turn and fails the test with an AssertionError when no product id
     * matches.
     */
    protected static Piece piece(String id) {
        for (Piece piece : PieceRepository.getInstance().getAllPieces()) {
            if ((APP_ID + id).equals(piece.getProductId())) {
                return piece;
            }
        }
        throw new AssertionError("no piece " + id);
    }

    /** The billing stand-in's store holds this purchase for the user. */
    protected static Purchase hold(String id, int purchaseState) {
        // The token is token- plus the short id, e.g. token-grade1.
        Purchase purchase = new Purchase(APP_ID + id, purchaseState, "token-" + id);
        BillingClient.holdPurchase(purchase);
        return purchase;
    }
}
