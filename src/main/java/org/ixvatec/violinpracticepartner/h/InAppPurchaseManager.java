/*
 * Wraps the billing client: it connects on demand, loads SKU details and existing in-app purchases
 * for all known piece ids, and writes them into PieceRepository. getInstance builds the singleton
 * and at once queues a first purchase query. Work that needs a connection goes through
 * runWhenReady, which runs it directly when clientReady is set or starts a connection and runs it
 * on success. Purchases from a query or from onPurchasesUpdated pass through processPurchases,
 * which attaches them to pieces, acknowledges unacknowledged ones and, for fresh updates, enqueues
 * downloads; listeners hear only about updates.
 */
package org.ixvatec.violinpracticepartner.h;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.HashSet;
import java.util.List;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;
import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.i.PieceRepository;

public class InAppPurchaseManager implements PurchasesUpdatedListener {
    private static InAppPurchaseManager instance;

    private PieceRepository pieceRepository;
    private DownloadManager downloadManager;

    private BillingClient billingClient;
    private boolean purchasesLoaded = false;
    /**
     * Set by a successful setup and cleared on disconnect; runWhenReady and runWithRetry read it
     * to decide whether to connect first.
     */
    private boolean clientReady = false;
    /**
     * Sticky: once any processed purchase is pending this stays true for the life of the instance.
     */
    private boolean hasPendingPurchase = false;
    /**
     * Counts reconnects made after failed setups; reset to zero when a connection succeeds.
     */
    private int retryCount = 0;
    /**
     * A set, so adding the same listener twice registers it once.
     */
    private HashSet<PurchaseListener> listeners = new HashSet<>();

    /**
     * Resolves the PieceRepository and DownloadManager singletons, which may create them, then
     * builds a client that reports purchase updates to this object; the billing library requires
     * enablePendingPurchases before build.
     */
    public InAppPurchaseManager() {
        pieceRepository = PieceRepository.getInstance();
        downloadManager = DownloadManager.getInstance();

        // Setup the billing client
        BillingClient.Builder builder = BillingClient.newBuilder(getAppContext());
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }

    /**
     * Used after a failed setup: runs the task if connected, otherwise reconnects while the count
     * is below three. From zero, failures lead to retries at counts 1, 2 and 3; a further failure
     * logs the error and the task is dropped.
     */
    private void runWithRetry(Runnable runnable) {
        if (clientReady) {
            runnable.run();
        } else if (retryCount < 3) {
            retryCount++;
            startConnection(runnable);
        } else {
            Log.e("InAppPurchaseManager", "Reached retry count for billing, stopping attempts");
        }
    }

    /**
     * onConnected may be null. The listener fires asynchronously; on OK it marks the client ready,
     * clears the retry count and runs the task, otherwise it passes the same task to runWithRetry.
     */
    private void startConnection(final Runnable onConnected) {
        // start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("InAppPurchaseManager", "Setup finished. Response code: " + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready, you can query purchases here.
                    // This doesn't mean that your app is set up correctly in the console -- it just
                    // means that you have a connection to the Billing service.
                    clientReady = true;
                    retryCount = 0;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    Log.e("InAppPurchaseManager", "Error connecting billing client: " + result.getDebugMessage());
                    runWithRetry(onConnected);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next runWhenReady call reconnects.
                clientReady = false;
            }
        });
    }

    private Context getAppContext() {
        return PracticePartnerApplication.appContext;
    }

    /**
     * Not synchronized; initialize starts the first connection and purchase query, which complete
     * in the background.
     */
    public static InAppPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseManager();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Called only from onPurchasesUpdated, so a plain queryPurchases does not notify listeners.
     */
    private void notifyListeners() {
        for (PurchaseListener listener : listeners) {
            listener.onPurchasesChanged();
        }
    }

    private void initialize() {
        runWhenReady(this::queryPurchases);
    }

    public void queryPurchases() {
        queryPurchases(null);
    }

    private void runWhenReady(Runnable runnable) {
        if (clientReady) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Two asynchronous steps: SKU details for every product id in PieceRepository, then the
     * purchase list. A failed SKU query clears purchasesLoaded and passes the debug message to the
     * callback; on success the inventory is applied to the pieces and then handed to the callback.
     */
    public void queryPurchases(InventoryCallback callback) {
        runWhenReady(() -> {
            // Query the SKU details of all pieces
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            // Ids come only from pieces with a non-empty product id; "inapp" limits the query to
            // one-time products.
            paramsBuilder.setSkusList(pieceRepository.getPieceIds());
            paramsBuilder.setType("inapp");
            SkuDetailsParams params = paramsBuilder.build();

            billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                // 0 is the OK response code.
                if (result.getResponseCode() != 0) {
                    Log.e("InAppPurchaseManager", "Problem querying IAB - " + result.getDebugMessage());
                    purchasesLoaded = false;
                    if (callback != null) {
                        callback.onError(result.getDebugMessage());
                    }
                    return;
                }

                purchasesLoaded = true;

                // Check for existing purchases
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
                // This overload of queryPurchases returns its result directly; purchases stays
                // null when its response code is not 0, and Inventory then finds no purchases.
                List<Purchase> purchases = null;
                if (purchasesResult.getBillingResult().getResponseCode() == 0) {
                    purchases = purchasesResult.getPurchasesList();
                }
                // false: existing purchases are attached and acknowledged but not downloaded here;
                // DownloadManager.downloadPurchased queues those downloads.
                processPurchases(purchases, false);
                // Runs after processPurchases, so pieces first get their purchase from
                // getPiecesForPurchase and then price and purchase data from applyInventory.
                Inventory inventory = new Inventory(skuDetailsList, purchases);
                applyInventory(inventory);
                if (callback != null) {
                    callback.onResult(inventory);
                }
            });
        });
    }

    public boolean isPurchasesLoaded() {
        return purchasesLoaded;
    }

    public void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    private void applyInventory(Inventory inventory) {
        pieceRepository.applyInventory(inventory);
    }

    /**
     * The outcome of the flow arrives later in onPurchasesUpdated; only a failure to launch it is
     * logged here.
     */
    public void launchPurchaseFlow(Activity activity, Piece piece) {
        runWhenReady(() -> {
            // Start the process
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(piece.getSkuDetails());
            BillingFlowParams billingFlowParams = builder.build();

            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("InAppPurchaseManager", "Error launching billing flow: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Listeners are notified even when purchases is null, in which case processPurchases does
     * nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancelling the purchase flow is not logged as an error
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("InAppPurchaseManager", "Error purchasing products: " + billingResult.getDebugMessage());
        }

        // true: pieces from newly bought purchases that report isPurchased are queued for
        // download.
        processPurchases(purchases, true);
        notifyListeners();
    }

    /**
     * For each purchase: note a pending state, attach the purchase to each piece whose product id
     * equals its SKU, acknowledge it if not yet acknowledged and, when asked, enqueue those pieces
     * that report isPurchased. A null list is a no-op.
     */
    private void processPurchases(List<Purchase> purchases, boolean downloadPurchased) {
        // Get out if there's nothing to do at this point
        if (purchases == null) return;

        for (Purchase purchase : purchases) {

            // Remember that a purchase is pending
            if (!hasPendingPurchase && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                hasPendingPurchase = true;
            }

            // Mark the pieces paid for
            List<Piece> pieces = pieceRepository.getPiecesForPurchase(purchase);

            // Acknowledge existence
            if (!purchase.isAcknowledged()) {
                // Goes through runWhenReady so the acknowledge waits for a connection; the lambda
                // captures this purchase, giving each unacknowledged purchase its own call.
                runWhenReady(() -> {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("InAppPurchaseManager", "Error acknowledging purchase: " + billingResult.getDebugMessage());
                        }
                    });
                });
            }

            // Download any pieces that can be
            if (downloadPurchased) {
                for (Piece piece : pieces) {
                    // Pieces matched to the purchase but not reporting isPurchased are not queued.
                    if (piece.isPurchased()) {
                        downloadManager.enqueue(piece);
                    }
                }
            }
        }
    }

    /**
     * True once any processed purchase was pending; nothing here clears it.
     */
    public boolean hasPendingPurchase() {
        return hasPendingPurchase;
    }

    public void addListener(PurchaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Callers that need no result pass null.
     */
    public interface InventoryCallback {
        void onResult(Inventory inventory);

        void onError(String lastError);
    }

    public interface PurchaseListener {
        void onPurchasesChanged();
    }
}
