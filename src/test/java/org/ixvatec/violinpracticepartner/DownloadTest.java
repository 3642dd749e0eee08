/*
 * Runs downloads end to end against a local HTTP server: the apiBaseUrl preference points piece
 * URLs at it, and bindService is wired to a real DownloadService binder. Tests queue pieces
 * through DownloadManager, idle the main looper so the service connection is delivered, and then
 * poll the pieces folder, since saving happens on the service's own thread.
 */
package org.ixvatec.violinpracticepartner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.ixvatec.violinpracticepartner.g.AppConfig;
import org.ixvatec.violinpracticepartner.h.DownloadManager;
import org.ixvatec.violinpracticepartner.service.DownloadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends AppTest {

    private HttpServer server;
    /**
     * Collects callback results in order, e.g. count 1 followed by an error message.
     */
    private final List<String> answers = new ArrayList<>();
    private final DownloadManager.DownloadCallback callback = new DownloadManager.DownloadCallback() {
        @Override
        public void onSuccess(int count) {
            answers.add("count " + count);
        }

        @Override
        public void onError(String error) {
            answers.add(error);
        }
    };

    /** Serves "piece <id>" for the grade books only; the rest answers 404. */
    @Before
    public void servePiecesAndBindService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pieces/", exchange -> {
            // The id is the full product id, e.g. org.ixvatec.cellopracticepartner.grade1, so the
            // served body is piece followed by that id.
            String id = exchange.getRequestURI().getPath().substring("/pieces/".length());
            // Ids containing grade get a body; bourree gets 404 with no body, which makes the
            // service fail that piece.
            if (id.contains("grade")) {
                exchange.sendResponseHeaders(200, served(id).length);
                exchange.getResponseBody().write(served(id));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Points apiBaseUrl at the local server, which is how download URLs reach it in these
        // tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // Makes bindService for DownloadService return the binder of a service set up by
        // Robolectric, so queued pieces reach its executor.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] served(String id) {
        return ("piece " + id).getBytes(StandardCharsets.UTF_8);
    }

    /** Waits for the service's background thread to save the piece. */
    private static byte[] saved(String id) throws Exception {
        // Polls up to 100 times 50 ms, about five seconds, until the file holds at least the
        // served length; if it never appears, readAllBytes throws and the test fails.
        File file = new File(AppConfig.getInstance().getPiecesDir(), APP_ID + id);
        for (int i = 0; i < 100 && file.length() < served(APP_ID + id).length; i++) {
            Thread.sleep(50);
        }
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void savesPiecesQueuedBeforeTheBinderArrives() throws Exception {
        // Both are queued before the service connection arrives; idling the main looper delivers
        // it, and the test expects both pieces to be saved then.
        DownloadManager.getInstance().enqueue(piece("grade1"));
        DownloadManager.getInstance().enqueue(piece("grade2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(served(APP_ID + "grade1"), saved("grade1"));
        assertArrayEquals(served(APP_ID + "grade2"), saved("grade2"));
    }

    @Test
    public void downloadsEverythingBoughtElseReportsTheError() throws Exception {
        // With grade1 held as purchased, downloadPurchased is expected to save it and report count
        // 1.
        hold("grade1", Purchase.PurchaseState.PURCHASED);
        DownloadManager.getInstance().downloadPurchased(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(served(APP_ID + "grade1"), saved("grade1"));

        // A failed SKU query is expected to reach onError as SKU query failed, with nothing
        // counted.
        BillingClient.setQueryResponseCode(BillingClient.BillingResponseCode.ERROR);
        DownloadManager.getInstance().downloadPurchased(callback);
        assertEquals(asList("count 1", "SKU query failed"), answers);
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // bourree is queued first; as the executor has one thread, its failed attempt is over once
        // grade1 is saved, so checking for its file afterwards does not race.
        DownloadManager.getInstance().enqueue(piece("bourree"));
        DownloadManager.getInstance().enqueue(piece("grade1"));
        shadowOf(Looper.getMainLooper()).idle();
        saved("grade1");
        assertFalse(new File(AppConfig.getInstance().getPiecesDir(), APP_ID + "bourree").exists());
    }
}
