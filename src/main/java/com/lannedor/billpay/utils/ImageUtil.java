package com.lannedor.billpay.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * Longest side, in pixels, of an image after compressImageFile.
     */
    private static final int MAX_IMAGE_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * Saves bitmap as a JPEG in the media store and returns its content Uri (null when the store
     * refuses it).
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "image_" + System.currentTimeMillis(), null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * The file path behind a media store Uri (its DATA column); a file Uri gives its own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            if (!cursor.moveToFirst())
                return uri.getPath();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * The largest power of two to divide the image's sides by (BitmapFactory's inSampleSize)
     * that keeps both at or above reqWidth x reqHeight. options holds the bounds from a
     * bounds-only decode.
     */
    public static int calculateSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A JPEG copy of the image in the app's cache, its longest side at most MAX_IMAGE_SIDE, for
     * upload. The original file is returned when it cannot be read or written.
     */
    public static File compressImageFile(Context context, File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while ((side + options.inSampleSize - 1) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null)
                return file;
            File compressed = new File(context.getCacheDir(), "compressed_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            FileOutputStream out = new FileOutputStream(compressed);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            return compressed;
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }
}
