/*
 * Receives the outcome of remote folder creation; UploadToFtp treats status 1 as success.
 */
package com.syretor.address.utility.main;

public interface OnFTPCreateFolder {
    void onCreateFolder(int status);
}
