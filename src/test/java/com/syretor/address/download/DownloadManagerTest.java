/*
 * Starts a local HTTP server on a free port that streams two random byte arrays in 1000-byte
 * chunks. It queues both URLs with DownloadManager, then idles the main looper until both
 * completion callbacks have run or ten seconds pass. The assertions show the queue finishes files
 * one at a time in queue order and writes each file under G.DIR_TEMP by its last path segment.
 * They also show rising percentages ending at 100, and listeners called on the main thread; this
 * is why the loop has to idle that looper.
 */
package com.syretor.address.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syretor.address.app.G;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;
    /**
     * The video is 200 chunks of 1000 bytes and the image 3.
     */
    private final byte[] video = new byte[200_000];
    private final byte[] image = new byte[3_000];

    /** Serves both files concurrently; the video pauses halfway, so a parallel client would finish the image first. */
    @Before
    public void startServer() throws Exception {
        // Fixed seeds give the same bytes on every run.
        new Random(7).nextBytes(video);
        new Random(8).nextBytes(image);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool can serve both requests at once, so the serial order asserted below must
        // come from the client.
        server.setExecutor(Executors.newCachedThreadPool());
        serve("/gallery/clip.mp4", video);
        serve("/gallery/photo.jpg", image);
        server.start();
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1000) {
                    // For the video, half is 100000, a multiple of 1000, so the pause is hit. For
                    // the image, half is 1500, which steps of 1000 never reach, so it never
                    // pauses.
                    if (i == body.length / 2)
                        sleep(300);
                    out.write(body, i, Math.min(1000, body.length - i));
                    out.flush();
                }
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsOneAtATimeIntoTempWithProgressOnTheUiThread() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/gallery/";
        final List<String> completed = new ArrayList<>();
        final List<Integer> percents = new ArrayList<>();
        // A one-element array, so the lambda can set it.
        final boolean[] preDownload = {false};

        DownloadManager.addToDownloadList(base + "clip.mp4",
                () -> preDownload[0] = true,
                (url, localPath) -> {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    completed.add(localPath);
                },
                percents::add);
        DownloadManager.addToDownloadList(base + "photo.jpg",
                (url, localPath) -> completed.add(localPath),
                percent -> { });
        // The pre-download callback has already run when addToDownloadList returns, before any
        // looper idle.
        assertTrue(preDownload[0]);

        long deadline = System.currentTimeMillis() + 10_000;
        // The deadline ends the wait after ten seconds; the size checks below then fail instead of
        // hanging.
        while (completed.size() < 2 && System.currentTimeMillis() < deadline) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Clip completes before photo, although the photo would finish first if both ran at once,
        // given the video's pause.
        assertEquals(G.DIR_TEMP + "clip.mp4", completed.get(0));
        assertEquals(G.DIR_TEMP + "photo.jpg", completed.get(1));
        assertArrayEquals(video, readAll(completed.get(0)));
        assertArrayEquals(image, readAll(completed.get(1)));
        // More than two readings, each above the last, so progress is reported during the transfer
        // and not only at the end.
        assertTrue(percents.size() > 2);
        for (int i = 1; i < percents.size(); i++)
            assertTrue(percents.get(i) > percents.get(i - 1));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    private static byte[] readAll(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            // Wraps the checked exception so that a missing file fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
