package com.syretor.address.utility.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.syretor.address.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers for the pick-and-upload flow: EXIF rotation, the "tb_" thumbnail that is
 * uploaded beside a picture, and the thumbnail of a local video.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";

    /** Longer side of a picture thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 400;

    /**
     * Decodes the file and turns it upright as its EXIF orientation says. Returns null when the
     * file is not a picture.
     */
    public static Bitmap rotateImageIfNeeded(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return null;

        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes an upright JPEG no larger than THUMBNAIL_SIZE as "tb_" + the file's name in the same
     * folder, the name PickImageAndUpload gives the uploaded thumbnail, and returns its path.
     */
    public static String createThumbnail(String path) {
        File file = new File(path);
        String thumbnailPath = new File(file.getParentFile(), "tb_" + file.getName()).getPath();

        Bitmap bitmap = rotateImageIfNeeded(path);
        if (bitmap == null)
            return thumbnailPath;
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        saveJpeg(thumbnail, thumbnailPath);
        return thumbnailPath;
    }

    /**
     * Makes a frame of the video behind fileUri into "tb_" + its name + ".jpg" in G.DIR_PICK_IMAGE
     * and returns that path. No file is written when no frame can be read.
     */
    public static String getThumbnailPathForLocalFile(Activity activity, Uri fileUri) {
        String videoPath = FileHelper.getRealPath(fileUri);
        String name = new File(videoPath != null ? videoPath : String.valueOf(fileUri.getLastPathSegment())).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        String thumbnailPath = G.DIR_PICK_IMAGE + "tb_" + name + ".jpg";

        Bitmap frame = videoPath == null ? null
                : ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame != null)
            saveJpeg(frame, thumbnailPath);
        return thumbnailPath;
    }

    /**
     * The media store's content Uri of the file, or a file Uri when the media store does not list
     * it.
     */
    public static Uri getImageContentUri(Context context, File file) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(filesUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    return Uri.withAppendedPath(filesUri, cursor.getString(0));
            } finally {
                cursor.close();
            }
        }
        return Uri.fromFile(file);
    }

    private static void saveJpeg(Bitmap bitmap, String path) {
        try {
            OutputStream output = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        }
    }
}
