package com.syretor.address.utility.main;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.syretor.address.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path the uploaders can open. A file Uri gives its path; a
 * content Uri gives the media store's file path when that file can be read, otherwise its content
 * is copied into G.DIR_TEMP under the provider's display name. Returns null when nothing could be
 * read.
 */
public class FileHelper {

    public static String getRealPath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String name = null;
        Cursor cursor = G.context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex != -1) {
                        String path = cursor.getString(dataIndex);
                        if (path != null && new File(path).canRead())
                            return path;
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1)
                        name = cursor.getString(nameIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null)
            name = uri.getLastPathSegment();

        String path = G.DIR_TEMP + new File(name).getName();
        try {
            InputStream input = G.context.getContentResolver().openInputStream(uri);
            if (input == null)
                return null;
            OutputStream output = null;
            try {
                output = new FileOutputStream(path);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            } finally {
                if (output != null)
                    output.close();
                input.close();
            }
        } catch (IOException e) {
            Log.e("FileHelper", "cannot read " + uri, e);
            return null;
        }
        return path;
    }
}
