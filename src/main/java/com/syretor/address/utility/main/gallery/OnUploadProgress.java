/*
 * Receives each progress percentage with the server upload path and the local file.
 */
package com.syretor.address.utility.main.gallery;

public interface OnUploadProgress {
    void onUploadProgress(int prog, String uploadPath, String filePath);
}
