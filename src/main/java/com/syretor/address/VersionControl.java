/*
 * Fetches, verifies and offers an app update package. checkVersion reuses a file in G.DIR_VER
 * named like the URL's last path segment, or else downloads the package through DownloadManager
 * and moves it from its G.DIR_TEMP path into G.DIR_VER. Before prompting, the package name and
 * signatures are compared with the installed app, and a mismatching file is deleted. The prompt
 * appears on G.currentActivity and calls Common.installIntent only when the user confirms.
 */
package com.syretor.address;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.download.DownloadManager;

import java.io.File;
import java.util.Arrays;

public class VersionControl {

    public static void checkVersion(final String versionUrl) {
        Common.Log("VERSION-CONTROL", "check version");
        // The name is the text after the last '/', so "a/b/app.apk" gives "app.apk"; a URL without
        // '/' gives the whole string, since lastIndexOf returns -1.
        String versionName = versionUrl.substring(versionUrl.lastIndexOf("/") + 1, versionUrl.length());
        if (new File(G.DIR_VER + versionName).exists()) {
            showVersionDialog(G.DIR_VER + versionName);
        } else {
            downloadVersion(versionUrl);
        }
    }

    private static void showVersionDialog(final String path) {
        Common.Log("VERSION-CONTROL", "show version dialog");
        // Checking the signer first means a mismatched file is removed and never offered for
        // installation.
        if (!hasSameSigner(path)) {
            Common.Log("VERSION-CONTROL", "version file signature mismatch");
            new File(path).delete();
            return;
        }
        // With no current activity no dialog is shown, and the verified file stays for the next
        // check.
        if (G.currentActivity != null) {
            final DialogMessage dialogMessage = new DialogMessage();
            dialogMessage.setMessage(G.resources.getString(R.string.dialog_version_control),
                    G.resources.getString(R.string.dialog_version_control_message),
                    G.resources.getString(R.string.dialog_version_control_submit),
                    G.resources.getString(R.string.dialog_version_control_cancel));
            dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                @Override
                public void onResult(boolean result) {
                    if (result)
                        Common.installIntent(path);
                }
            });
            // G.currentActivity must be an AppCompatActivity here, because of the cast.
            dialogMessage.show(((AppCompatActivity) G.currentActivity).getSupportFragmentManager(), "dialogMessage");
        }
    }

    /**
     * True only when the archive can be parsed, carries at least one signature, declares this
     * app's package name, and its signature array equals the installed one element by element in
     * order; a failed lookup returns false.
     */
    private static boolean hasSameSigner(String path) {
        try {
            PackageManager pm = G.context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !G.context.getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(G.context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void downloadVersion(String url) {
        Common.Log("VERSION-CONTROL", "download ver");
        DownloadManager.addToDownloadList(url, new DownloadManager.OnDownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete(String url, String localPath) {

                        // G.DIR_VER is emptied first so it holds only the newest download; the
                        // target path comes from replacing G.DIR_TEMP with G.DIR_VER in localPath,
                        // and the temporary copy is deleted afterwards.
                        File dir = new File(G.DIR_VER);
                        if (dir.isDirectory()) {
                            File[] files = dir.listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                        }
                        DownloadManager.copyFile(localPath, localPath.replace(G.DIR_TEMP, G.DIR_VER));
                        new File(localPath).delete();
                        showVersionDialog(localPath.replace(G.DIR_TEMP, G.DIR_VER));
                    }
                }
                , new DownloadManager.OnDownloadProgress() {
                    @Override
                    public void onDownLoad(int percent) {
                        // Progress is only logged; nothing is shown to the user.
                        Common.Log("VERSION-CONTROL", "download ver : percent : " + percent);
                    }
                });
    }
}
