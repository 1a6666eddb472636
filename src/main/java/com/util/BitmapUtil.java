/*
 * Shrinks an image for upload in two stages. First a power-of-two decode sample size caps the long
 * side. Then JPEG quality is stepped down until the bytes fit. The result is written into
 * FileUtil's upload folder.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * Writes a smaller JPEG copy of the image (long side at most 1280 px, about 200 KB at most)
     * into the upload folder and returns its path. When the image cannot be read, the source
     * path is returned.
     */
    public static String compressImage(String strSrcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the size without allocating pixels. A width or height of 0 or
        // less means the file could not be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strSrcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return strSrcPath;
        }
        int s32SampleSize = 1;
        // The sample size doubles until the sampled long side fits. For a 4000x3000 photo the
        // check sees 4000, 2000 and then 1000, so the sample size is 4.
        while (Math.max(options.outWidth, options.outHeight) / s32SampleSize > MAX_SIDE) {
            s32SampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = s32SampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(strSrcPath, options);
        if (bitmap == null) {
            return strSrcPath;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int s32Quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, s32Quality, baos);
        // Quality goes 90, 80 and so on down to 10, then stops even if the JPEG is still over
        // MAX_BYTES.
        while (baos.size() > MAX_BYTES && s32Quality > 10) {
            s32Quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, s32Quality, baos);
        }
        bitmap.recycle();

        String strName = new File(strSrcPath).getName();
        int s32Dot = strName.lastIndexOf('.');
        // A dot at index 0 is kept, so ".jpg" becomes ".jpg_compress.jpg" while "a.png" becomes
        // "a_compress.jpg". A later source with the same base name overwrites the earlier copy.
        if (s32Dot > 0) {
            strName = strName.substring(0, s32Dot);
        }
        String strDstPath = FileUtil.getUpLoadPath() + "/" + strName + "_compress.jpg";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strDstPath);
            baos.writeTo(fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return strSrcPath;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return strDstPath;
    }
}
