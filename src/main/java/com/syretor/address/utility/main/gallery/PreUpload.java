/*
 * Receives the local path and file name just before an upload begins.
 */
package com.syretor.address.utility.main.gallery;

public interface PreUpload {
    void preUpload(String path, String fileName);
}
