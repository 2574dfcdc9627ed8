/*
 * Queues downloads and drains them on one worker thread, which stops once it finds the queue
 * empty. downloadList and isDownloading are the shared state; both are read and changed only
 * inside blocks synchronized on the list, so an add either joins the running worker or starts a
 * new one, never both. Each item goes from addToDownloadList through the worker loop into
 * download, which streams the file to disk and posts progress and completion back through
 * G.handler. copyFile uses none of the queue state.
 */
package com.syretor.address.download;

import android.util.Log;

import com.syretor.address.app.G;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * App-wide download queue. Files are fetched one at a time over HTTP on a background thread into
 * G.DIR_TEMP, under the last segment of their URL; progress and completion are reported on the UI
 * thread through G.handler. A failed download is logged and skipped. Not the same class as
 * utility.main.DownloadManager, which hands files to the system download service.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final LinkedList<DownloadItem> downloadList = new LinkedList<>();
    /**
     * True from the moment a worker is started until that worker finds the queue empty; guarded by
     * the lock on downloadList.
     */
    private static boolean isDownloading = false;

    public interface OnDownloadCompleteListener {
        void onDownloadComplete(String url, String localPath);
    }

    public interface OnDownloadProgress {
        void onDownLoad(int percent);
    }

    public interface PreDownloadListener {
        void preDownload();
    }

    private static class DownloadItem {
        String url;
        OnDownloadCompleteListener onDownloadCompleteListener;
        OnDownloadProgress onDownloadProgress;
    }

    public static void addToDownloadList(String url, OnDownloadCompleteListener onDownloadCompleteListener,
                                         OnDownloadProgress onDownloadProgress) {
        addToDownloadList(url, null, onDownloadCompleteListener, onDownloadProgress);
    }

    /**
     * preDownload runs at once on the calling thread, while the file waits for its turn.
     */
    public static void addToDownloadList(String url, PreDownloadListener preDownloadListener,
                                         OnDownloadCompleteListener onDownloadCompleteListener,
                                         OnDownloadProgress onDownloadProgress) {
        if (preDownloadListener != null)
            preDownloadListener.preDownload();

        DownloadItem item = new DownloadItem();
        item.url = url;
        item.onDownloadCompleteListener = onDownloadCompleteListener;
        item.onDownloadProgress = onDownloadProgress;

        // Adding the item and checking the flag under one lock means that either the running
        // worker picks this item up on its next poll, or it has already cleared the flag and a new
        // worker is started below.
        synchronized (downloadList) {
            downloadList.add(item);
            if (isDownloading)
                return;
            isDownloading = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    DownloadItem next;
                    // Clearing the flag in the same locked block as the empty poll keeps an item
                    // added at that moment from being left in the queue with no worker.
                    synchronized (downloadList) {
                        next = downloadList.poll();
                        if (next == null) {
                            isDownloading = false;
                            return;
                        }
                    }
                    // Runs outside the lock, so callers can keep queueing while a file downloads.
                    download(next);
                }
            }
        }).start();
    }

    /**
     * Runs on the download thread. The percent is posted only when it changes.
     */
    private static void download(final DownloadItem item) {
        final String localPath = G.DIR_TEMP + item.url.substring(item.url.lastIndexOf("/") + 1);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(item.url).openConnection();
            // Any status other than 200 goes to the catch like an I/O error, so no completion
            // callback is posted for it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + item.url);

            // getContentLength returns -1 when the length is unknown; then no percent is posted
            // while reading, only the final 100.
            long total = connection.getContentLength();
            long received = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(localPath);
            try {
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    received += length;
                    if (total > 0) {
                        // The multiply is done in long before dividing; e.g. 4096 of 10000 bytes
                        // gives 40.
                        int percent = (int) (received * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(item, percent);
                        }
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            // Makes sure 100 is always posted once the read ends, also when the length was
            // unknown.
            if (lastPercent != 100)
                postProgress(item, 100);

            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (item.onDownloadCompleteListener != null)
                        item.onDownloadCompleteListener.onDownloadComplete(item.url, localPath);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + item.url, e);
            // A partly written file is removed; a failed item gets no final progress and no
            // completion call.
            new File(localPath).delete();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Posts go to the single G.handler, so one item's progress values reach the listener in the
     * order they were posted.
     */
    private static void postProgress(final DownloadItem item, final int percent) {
        if (item.onDownloadProgress == null)
            return;
        G.handler.post(new Runnable() {
            @Override
            public void run() {
                item.onDownloadProgress.onDownLoad(percent);
            }
        });
    }

    /**
     * Copies source to destination, replacing it. An I/O failure is only logged.
     */
    public static void copyFile(String source, String destination) {
        // Each stream is closed in its own finally, so the input is closed even when opening the
        // output fails.
        try {
            InputStream input = new FileInputStream(source);
            try {
                OutputStream output = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + source + " -> " + destination, e);
        }
    }
}
