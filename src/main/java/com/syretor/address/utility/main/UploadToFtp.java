/*
 * Uploads one local file to an FTP server in two background passes that share a single FTPClient.
 * uploadFile stores the path and starts a thread that connects, creates every directory along
 * folderPath and logs out. onCreateFolder starts the second thread only on status 1. That thread
 * reconnects, streams the file into the folder, and posts percentage progress and the final reply
 * code through G.handler, reporting 0 on any failure. disconnect raises a volatile flag that the
 * copy listener checks after each chunk.
 */
package com.syretor.address.utility.main;

import android.util.Log;

import com.syretor.address.app.Common;
import com.syretor.address.app.G;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

public class UploadToFtp implements OnFTPCreateFolder {

    private FTPClient ftpClient;
    /**
     * Login is skipped when either the username or the password is empty.
     */
    private String host = "";
    private String username = "";
    private String password = "";
    private int port;
    /**
     * Remote directory with "/" separators. It must be set before uploadFile, because the folder
     * thread calls indexOf on it.
     */
    private String folderPath;
    private String sourceFile;
    String filePath;
    /**
     * The data stream for the current upload, shared by the progress listener and the stop thread.
     */
    OutputStream os;
    private OnUploadFinished onUploadFinished;
    private OnUploadProgress onUploadProgress;

    @Override
    public void onCreateFolder(int status) {
        // Runs on the folder thread. A new Thread is built here because a started Thread cannot be
        // started again.
        if(status == 1){
            uploadThread = new Thread(uploadRunnable);
            uploadThread.start();
        } else {
            postUploadFinished(status);
        }
    }

    public static class Responce {
        /**
         * 226 is the FTP reply for a completed transfer, which is the code reported after a good
         * upload.
         */
        public static final int SUCCESS = 226;
    }

    Runnable createFolderRunnable = new Runnable() {
        @Override
        public void run() {
            Common.Log("start upload");
            String remainPath = folderPath;
            String newFolder = "";
            String seprtor = folderPath;
            Log.e("debug", "folder path : " + folderPath);
            int status = 1;

            try {
                ftpClient.connect(host, port);
                if (!username.equals("") && !password.equals(""))
                    ftpClient.login(username, password);
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();


                int seperetorIndex = remainPath.indexOf("/");

                // create each directory of the path in turn
                while (remainPath.length()!=0){
                    // the last segment may have no trailing separator
                    int segmentEnd = seperetorIndex == -1 ? remainPath.length() : seperetorIndex + 1;
                    // For "a/b/c" the loop builds "a/", then "a/b/", then "a/b/c", and asks the
                    // server to make each one. An empty path skips the loop.
                    newFolder += remainPath.substring(0,segmentEnd);
                    remainPath = remainPath.substring(segmentEnd,remainPath.length());
                    // The result is not checked, so a directory that already exists does not stop
                    // the walk.
                    ftpClient.makeDirectory(newFolder);
                    seperetorIndex = remainPath.indexOf("/");
                    Common.Log("current directory : " + newFolder);
                }


                ftpClient.changeWorkingDirectory(folderPath);


                Log.e("debug", "directory created ");
                Log.e("debug", "reply code " + ftpClient.getReplyCode());
                // The session is closed here, and the upload thread opens its own connection with
                // the same client.
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (Exception e) {
                Log.e("debug", "exception : " + e.toString());
                e.printStackTrace();
                closeConnection();
                // Any failure disconnects the client if it is still connected and reports status
                // 0.
                status = 0;
            }

            onCreateFolder(status);

        }

    };

    Thread createFolderThread = new Thread(createFolderRunnable);
    ArrayList<String> UploadedPicAddresses;

    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            UploadedPicAddresses = new ArrayList<String>();
            FileInputStream inputStream = null;
            try {
                ftpClient.connect(host, port);
                if (!username.equals("") && !password.equals(""))
                    ftpClient.login(username, password);
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Binary type stops line-ending translation, and passive mode has the client open
                // the data connection.
                ftpClient.enterLocalPassiveMode();

                inputStream = new FileInputStream(sourceFile);
                long streamSize = new File(sourceFile).length();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // The remote target is the folder plus the local file's name, with "/" added only
                // when needed. For example, "a/b" and "/sdcard/x.jpg" give "a/b/x.jpg". An empty
                // folder gives a name relative to the login directory.
                filePath = folderPath + (folderPath.isEmpty() || folderPath.endsWith("/") ? "" : "/") + sourceFile.substring(sourceFile.lastIndexOf("/") + 1, sourceFile.length());
                Common.Log("A");
                os = ftpClient.storeFileStream(filePath);
                Common.Log("B");

                if (inputStream == null) {
                    Common.Log("inputStream");
                }

                if (bufferedInputStream == null) {
                    Common.Log("bufferedInputStream");
                }

                if (os == null) {
                    Common.Log("outputStream");
                    // Throwing when the data stream could not be opened sends the run to the catch
                    // below, which reports 0.
                    throw new IOException("outputStream");
                }


                int status = ftpClient.getReplyCode();


                Common.Log("response code : " + status);
                // copyStream writes in chunks of the client's buffer size. After each chunk it
                // calls the three-argument listener method with the bytes copied so far, the chunk
                // size, and the total from streamSize.
                Util.copyStream(bufferedInputStream, os, ftpClient.getBufferSize(), streamSize, new CopyStreamListener() {

                    @Override
                    public void bytesTransferred(CopyStreamEvent copyStreamEvent) {

                    }

                    @Override
                    public void bytesTransferred(final long l, int i, final long l1) {
                        // Long arithmetic keeps 100 × bytes from overflowing; for example, 512000
                        // of 1024000 bytes gives 50.
                        final int percent = (int) ((100 * l) / l1);
                        if (onUploadProgress != null) {
                            // Posted so the progress callback runs on G.handler's thread rather
                            // than on this worker.
                            G.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onUploadProgress.onUploadProgress(percent, filePath);
                                }
                            });
                        }

                        try {
                            // Checked after every chunk. When set, the data stream and the session
                            // are closed from inside the copy.
                            if (stopUpload) {
                                os.close();
                                ftpClient.logout();
                                ftpClient.disconnect();
                                Common.Log("stop upload");
                            }
                        } catch (IOException e) {
                            Common.Log(e.toString());
                            e.printStackTrace();
                        }
                        Common.Log("uploadedSize : " + l + " | totalSize : " + l1);
                        Common.Log("percent : " + (100 * l) / l1);
                        if (percent == 100) {
                            try {
                                // The data stream must be closed before completePendingCommand can
                                // read the server's final reply.
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Its boolean result is not used; the reply code read next decides the reported
                // status.
                ftpClient.completePendingCommand();

                Common.Log("C");

                status = ftpClient.getReplyCode();
                Common.Log("response code : " + status);
                ftpClient.logout();
                ftpClient.disconnect();
                postUploadFinished(status);
            } catch (Exception e) {
                Common.Log(e.toString());
                e.printStackTrace();
                closeConnection();
                postUploadFinished(0);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };


    Thread uploadThread = new Thread(uploadRunnable);
    /**
     * Runs the same stop sequence as the listener, guarded against a null stream or client, and
     * gives feedback through toasts.
     */
    Thread disconnectThread = new Thread(new Runnable() {
        @Override
        public void run() {
            makeToastInThread("thread");
            try {
                if (stopUpload) {
                    if(os != null)
                        os.close();
                    if (ftpClient != null) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                    }
                    Common.Log("stop upload");
                }

            } catch (IOException e) {
                makeToastInThread(e.toString());
                e.printStackTrace();
            }
        }
    });

    /**
     * volatile so a flag set by disconnect on another thread is seen by the upload thread.
     */
    volatile boolean stopUpload = false;

    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public UploadToFtp() {
        ftpClient = new FTPClient();
    }

    /**
     * Each setter returns this for chaining, and all of them must run before uploadFile.
     */
    public UploadToFtp setFoldePath(String folderPath) {
        this.folderPath = folderPath;
        return this;
    }

    public UploadToFtp setHost(String host) {
        this.host = host;
        return this;
    }

    public UploadToFtp setPort(int port) {
        this.port = port;
        return this;
    }

    public UploadToFtp setUsername(String username) {
        this.username = username;
        return this;
    }

    public UploadToFtp setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Returns at once, and results arrive through the callbacks. A fresh thread is made per call.
     */
    public void uploadFile(String path) {
        Common.Log("upload file");
        this.sourceFile = path;
        createFolderThread = new Thread(createFolderRunnable);
        createFolderThread.start();
    }

    public void uploadFiles(ArrayList<String> paths) {

    }

    public UploadToFtp setOnUploadFinished(OnUploadFinished onUploadFinished) {
        this.onUploadFinished = onUploadFinished;
        return this;
    }

    public UploadToFtp setOnUploadProgress(OnUploadProgress onUploadProgress) {
        this.onUploadProgress = onUploadProgress;
        return this;
    }

    public interface OnUploadFinished {
        void onUploadFinished(int status);
    }

    /**
     * Only raises the flag, which takes effect at the next copied chunk; folder creation does not
     * check it.
     */
    public void disconnect() {
        stopUpload = true;
    }

    public interface OnUploadProgress {
        void onUploadProgress(int percent, String path);
    }

    private void makeToastInThread(final String text) {
        G.handler.post(new Runnable() {
            @Override
            public void run() {
                Common.Toast(text);
            }


        });
    }

    /**
     * Does nothing without a callback. Otherwise the status, either a reply code or 0, is
     * delivered on G.handler.
     */
    private void postUploadFinished(final int status) {
        if (onUploadFinished != null) {
            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    onUploadFinished.onUploadFinished(status);
                }
            });
        }
    }

    /**
     * Disconnects only if still connected; an IOException here is printed and not rethrown.
     */
    private void closeConnection() {
        try {
            if (ftpClient.isConnected())
                ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
