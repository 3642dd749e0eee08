/*
 * Bound service whose binder queues pieces onto one background thread; each task streams the
 * piece's download URL into a file in the pieces folder and deletes that file if the transfer
 * fails. The download call returns at once and failures are only logged, so callers get no result
 * back.
 */
package org.ixvatec.violinpracticepartner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.g.AppConfig;

/**
 * Saves pieces under the pieces folder, one at a time on a background thread, each as the file
 * named by its product id.
 */
public class DownloadService extends Service {

    /**
     * One thread, so pieces are saved in the order queued and never two at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void save(Piece piece) {
        File dir = new File(AppConfig.getInstance().getPiecesDir());
        // Creates the folder if missing; the result is not checked, and a folder that cannot be
        // made surfaces as an IOException when the file is opened.
        dir.mkdirs();
        File file = new File(dir, piece.getProductId());
        try (InputStream in = new URL(piece.getDownloadUrl()).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("DownloadService", "Error downloading " + piece.getDownloadUrl(), e);
            file.delete();
        }
    }

    public class DownloadBinder extends Binder {

        public void download(Piece piece) {
            executor.execute(() -> save(piece));
        }
    }
}
