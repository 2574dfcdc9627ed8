/*
 * Downloads a file from a URL into G.DIR_FINAL through the platform download service.
 * startDownload records the file name, picks a MIME type from its extension, and stores the URL
 * and view. It then calls downloadFile, which first removes any same-named file in the target
 * directory and checks that the system downloads provider is enabled. When the provider is
 * disabled, the user gets a snack message and the provider's settings page instead of a download.
 * Otherwise a request is enqueued.
 */
package com.syretor.address.utility.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;

import java.io.File;

public class DownloadManager
{

    /**
     * Id returned by the download service for the last enqueued request.
     */
    private long enqueue;
    private android.app.DownloadManager dm;
    private String fileName;
    private OnDownloadComplete onDownloadComplete;
    private View view;
    private boolean isFirstTime = true;
    private String mimeType;
    private String url;
    AlertDialog.Builder builder;


    public DownloadManager() {

    }

    /**
     * Everything after the last dot is the extension. A name with no dot yields the whole name,
     * since lastIndexOf gives -1 and +1 makes the start 0. For example "report.PDF" gives "PDF",
     * which is matched without regard to case to "application/pdf".
     */
    public void startDownload(String fileName, String url, View view) {
        this.fileName = fileName;
        String extention = fileName.substring(fileName.lastIndexOf(".", fileName.length()) + 1, fileName.length());

        if (extention.equalsIgnoreCase("PDF")) {
            mimeType = "application/pdf";
        } else if (extention.equalsIgnoreCase("JPG")) {
            mimeType = "image/jpeg";
        } else if (extention.equalsIgnoreCase("MP4")) {
            mimeType = "video/mp4";
        } else {
            // Any other extension gets the wildcard type.
            mimeType = "*/*";
        }
        this.url = url;
        this.view = view;
        // downloadFile reads fileName, mimeType and view, so they must be set above before this
        // call.
        downloadFile(url);
        Log.d("PDF", "C");
    }







    private void downloadFile(String source) {
        Log.d("PDF", "B");
        // Runs before the request so an earlier copy at the destination path is cleared first.
        deleteFileIfExist();
        isFirstTime = true;
        dm = (android.app.DownloadManager) G.currentActivity.getSystemService(G.currentActivity.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(source));
        int state = G.context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // Only the three disabled states stop the download; the default and enabled states fall
        // through to the enqueue branch.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            Common.showSnack(view, G.resources.getString(R.string.download_manager_enable));
            String packageName = "com.android.providers.downloads";
            try {
                //Open the specific App Info page:
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                G.currentActivity.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                //Open the generic Apps page:
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                G.currentActivity.startActivity(intent);
            }
        } else {
            // Allows Wi-Fi or mobile data but not roaming, and saves to G.DIR_FINAL/fileName with
            // a notification shown while running and after completion.
            request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI |
                    android.app.DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationUri(Uri.fromFile(new File(G.DIR_FINAL, fileName)))
                    .setAllowedOverRoaming(false).setTitle(fileName)
                    .setMimeType(mimeType)
                    .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            enqueue = dm.enqueue(request);
            Log.d("PDF", "request: " + request.toString());
            Log.d("PDF", "request: " + mimeType);

        }

    }

    /**
     * Deletes the file in the download directory that has the same name as the file being downloaded.
     */
    private void deleteFileIfExist() {
        // list() gives null when the directory is missing or unreadable, and then nothing is
        // deleted. Names are compared exactly, case included.
        File file = new File(G.DIR_FINAL);
        String[] myFiles = file.list();
        if(null!=myFiles){
            for (int i = 0; i < myFiles.length; i++) {
                File myFile = new File(file, myFiles[i]);
                if (myFiles[i].equals(fileName)) {
                    myFile.delete();
                }
            }
        }

    }

    public interface OnDownloadComplete {
        void onComplete();
    }

}
