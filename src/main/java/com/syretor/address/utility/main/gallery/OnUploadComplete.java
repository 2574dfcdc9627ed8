/*
 * Receives the server path, local file, download URL and file name once an upload finishes.
 */
package com.syretor.address.utility.main.gallery;

public interface OnUploadComplete {
    void onUploadComplete(String path, String filePath, String downloadPath, String fileName);
}
