/*
 * Scales an image file to fit inside a width by height box, keeping its aspect ratio, and writes
 * it as a JPEG at the given quality. It then copies the source orientation tag into the result. It
 * returns 1 on success and 0 when an I/O step throws.
 */
package com.syretor.address.utility.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageResize {
    private static int RESULT_OK = 1;
    private static int RESULT_FUILER = 0;

    public static int resizeImage(String sourcePath,String destinationPath,int width,int height,int quality) {
        try {

            InputStream is1 = new FileInputStream(sourcePath);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is allocated.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream (is1,null,o);
            is1.close();
            int orgWidth = o.outWidth;
            int orgHeight = o.outHeight;

            InputStream is = new FileInputStream(sourcePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Integer ratio of source to target: 4000x3000 into 800x600 gives max(5,5)=5, which
            // the decoder rounds down to the power of two 4, giving about 1000x750. Width and
            // height must be positive. A source smaller than the box gives 0, which decodes at
            // full size.
            options.inSampleSize =  Math.max(orgWidth / width,orgHeight / height);
            Bitmap roughBitmap= BitmapFactory.decodeStream(is, null, options);
            is.close();

            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
            RectF outRect = new RectF(0, 0, width, height);
            // CENTER picks one scale for both axes that fits inside the box. values[0] and
            // values[4] are the x and y scales, so 1000x750 becomes 800x600.
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

            float[] values = new float[9];
            m.getValues(values);

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);

            File f = new File(destinationPath);
            OutputStream os = new FileOutputStream(f);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.close();

            /* copy exif */
            ExifInterface exif2 = new ExifInterface(
                    new File(destinationPath).getAbsolutePath());

            ExifInterface exif = new ExifInterface(
                    new File(sourcePath).getAbsolutePath());
            // Only the orientation is copied, and only after the JPEG exists, so the output keeps
            // the source's rotation hint.
            if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
                exif2.setAttribute(ExifInterface.TAG_ORIENTATION,
                        exif.getAttribute(ExifInterface.TAG_ORIENTATION));
            }

            exif2.saveAttributes();

            return RESULT_OK;

        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_FUILER;
        }
    }

}
