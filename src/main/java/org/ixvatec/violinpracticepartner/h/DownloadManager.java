/*
 * Queues pieces for download through a bound DownloadService. The first enqueue binds the service
 * and parks pieces in pendingPieces until onServiceConnected stores the binder and drains that
 * queue; later calls hand pieces straight to the binder. downloadPurchased first asks
 * InAppPurchaseManager to refresh purchases, then enqueues each downloadable piece from
 * PieceRepository and reports how many there were.
 */
package org.ixvatec.violinpracticepartner.h;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;
import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.i.PieceRepository;
import org.ixvatec.violinpracticepartner.service.DownloadService;

public class DownloadManager {
    private static DownloadManager instance;

    private Context context;
    private DownloadService.DownloadBinder binder;
    private DownloadConnection connection;
    /**
     * Pieces requested before the binder arrives; filled by enqueue and emptied in arrival order
     * once the service connects.
     */
    private List<Piece> pendingPieces;

    public DownloadManager(Context context) {
        this.context = context;
        pendingPieces = new ArrayList<>();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(PracticePartnerApplication.appContext);
        }
        return instance;
    }

    /**
     * Three states: no connection yet (bind and queue), bound but not yet connected (queue),
     * connected (download now).
     */
    public void enqueue(Piece piece) {
        if (connection == null) {
            // Bind service
            Intent intent = new Intent(context, DownloadService.class);
            connection = new DownloadConnection();
            // BIND_AUTO_CREATE starts the service if it is not running; connection is never reset
            // here, so this bind happens on the first call only.
            PracticePartnerApplication.appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            pendingPieces.add(piece);
        } else if (binder == null) {
            pendingPieces.add(piece);
        } else {
            binder.download(piece);
        }
    }

    /**
     * The callback may be null. On success it gets the number of pieces enqueued, e.g. three
     * owned, downloadable pieces give onSuccess(3); the inventory passed in is not read.
     */
    public void downloadPurchased(final DownloadCallback callback) {
        InAppPurchaseManager.getInstance().queryPurchases(new InAppPurchaseManager.InventoryCallback() {

            @Override
            public void onResult(Inventory inventory) {
                List<Piece> pieces = PieceRepository.getInstance().getDownloadablePieces();
                for (Piece piece : pieces) {
                    enqueue(piece);
                }
                if (callback != null) {
                    callback.onSuccess(pieces.size());
                }
            }

            @Override
            public void onError(String lastError) {
                if (callback != null) {
                    callback.onError(lastError);
                }
            }
        });
    }

    /**
     * Manages connection back to the service
     */
    private class DownloadConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            // Always takes from the head, so pieces go to the service in the order they were
            // enqueued.
            while (pendingPieces.size() > 0) {
                binder.download(pendingPieces.get(0));
                pendingPieces.remove(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public interface DownloadCallback {
        void onSuccess(int count);

        void onError(String error);
    }

}
