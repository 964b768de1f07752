/*
 * Loads, scales and saves bitmaps and turns image URIs into file paths. Bitmaps are read either by
 * name from the app's private storage or from an absolute path. A missing file or running out of
 * memory is printed and yields null instead of an exception. loadThumbnail builds on the path
 * loader to make a fixed 200 by 200 copy, and saveBitmapToInternal writes a bitmap back to private
 * storage as JPEG. One helper maps a URI to a path by matching sdcard prefixes; the other asks the
 * media content provider.
 */
package com.demo.app.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapStorageUtils {
    /**
     * 加载保存在内部存储的位图文件
     *
     * @param context
     * @param fileName 文件名称
     */
    public static Bitmap loadInternalBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            // openFileInput opens a file by bare name in this app's private files directory. A
            // missing file throws FileNotFoundException and the method returns null.
            fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {
            try {
                // When opening failed, fis is still null; that exception, like any close error, is
                // caught by the empty catch.
                fis.close();
            } catch (Exception ex) {

            }
        }
        return bitmap;
    }

    /**
     * 根据文件路径加载位图对象(图示比较大，此方法可耗时）
     *
     * @param filePath 图片文件路径
     * @return
     */
    private static Bitmap loadBitmapFromFile(String filePath) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            // Decodes at full size with no sampling options, so memory use grows with the image's
            // pixel count.
            bitmap = BitmapFactory.decodeStream(fis, null, null);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception ex) {

            }
        }
        return bitmap;
    }

    public static String uriToSdcardPath(Uri uri) {
        // Decoding first turns escapes such as %20 back into characters, so both the prefix match
        // and the path use the plain file name.
        String uripath = Uri.decode(uri.toString());

        String absolute = null;// 绝对路径
        // 响应 sd card的2种写法
        String sdcardPrefix = "file:///sdcard" + File.separator;
        String mntSdcardPrefix = "file:///mnt/sdcard" + File.separator;

        if (uripath.startsWith(sdcardPrefix)) {
            absolute = Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + uripath.substring(sdcardPrefix.length());
        } else if (uripath.startsWith(mntSdcardPrefix)) {
            absolute = Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + uripath.substring(mntSdcardPrefix.length());
        }
        return absolute;
    }

    /**
     * 动态照片的路径获取
     *
     * @param activity
     * @param contentUri
     * @return
     */
    public static String getPathFromMediaUri(Activity activity, Uri contentUri) {
        // Returns the empty string, not null, when there is no cursor or no row.
        String res = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
                null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                res = cursor.getString(column_index);
            }
        }

        return res;
    }

    /**
     * 加载制定路径的位图文件，并且返回缩列图
     *
     * @param path 图片文件路径
     * @return
     */
    public static Bitmap loadThumbnail(String path) {
        Bitmap thumbnailBitmap = null;
        Bitmap originalBitmap = loadBitmapFromFile(path);
        if (originalBitmap != null) {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            Matrix matrix = new Matrix();
            // Each axis is scaled separately to exactly 200 pixels, ignoring aspect ratio: a
            // 400x100 image gets factors 0.5 and 2.0 and becomes 200x200.
            float scaleWidth = 200.0f / width;
            float scaleHeight = 200.0f / height;
            matrix.postScale(scaleWidth, scaleHeight);
            thumbnailBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        }
        // null when the file could not be loaded.
        return thumbnailBitmap;
    }


    /**
     * 把位图存储到程序内部
     *
     * @param context
     * @param fileName 文件名称
     */
    public static void saveBitmapToInternal(Context context, String fileName, Bitmap bitmap) throws IOException {
        // If any argument is null the method does nothing and raises no error.
        if (bitmap != null && fileName != null && context != null) {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Always encodes as JPEG at quality 100, whatever the file name says, so any
                // transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The whole image is buffered in memory before writing. The finally closes the
                // file even if writing fails, and the IOException still reaches the caller.
                fos.write(baos.toByteArray());
            } finally {
                fos.close();
            }
        }
    }
}
