/*
 * Prepares image files and bitmaps for display and upload. cropToCircle takes a square from a
 * bitmap and masks it to a circle. compressImageFile downsamples a large photo, turns it upright
 * from its EXIF orientation and writes it as a smaller JPEG. loadBitmap reads a bitmap by name
 * from the app's private files, and portraitDirectory is a fixed folder path on external storage.
 */
package com.demo.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileUtils {
    /**
     * Evaluated once when the class loads; the folder is not created here.
     */
    public static final String portraitDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SignUserApp/Portrait/";

    public static Bitmap cropToCircle(Bitmap originalBitmap) {
        Bitmap circleBitmap = null;
        Rect rectSrc = null;
        Rect rectDest = null;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        int squareNewWidth = 0;
        int x = 0;
        int y = 0;
        int squareLength = 0;
        final int radius;
        // Portrait or square images use their top square, since y is 0: a 300x500 image keeps rows
        // 0 to 299.
        if (originalWidth <= originalHeight) {
            squareNewWidth = originalWidth;
            x = 0;
            y = 0;
            squareLength = originalWidth;
            radius = originalWidth / 2;
            rectDest = new Rect(x, y, squareLength, squareLength);
            rectSrc = new Rect(x, 0, squareNewWidth, originalWidth);

        } else {
            // Landscape images use a horizontally centred square: 800x600 gives x = 100, and
            // rectSrc spans columns 100 to 700 across all 600 rows.
            x = (originalWidth - originalHeight) / 2;
            y = 0;
            squareLength = originalHeight;
            squareNewWidth = originalWidth - x;
            radius = originalHeight / 2;
            rectDest = new Rect(0, y, squareLength, squareLength);
            rectSrc = new Rect(x, 0, squareNewWidth, originalHeight);
        }
        // The result is square with a side equal to the shorter edge, in ARGB_8888 so the corners
        // can be transparent.
        circleBitmap = Bitmap.createBitmap(squareLength, squareLength, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(rectDest);
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent.
        canvas.drawARGB(0, 0, 0, 0);

        // A rounded rectangle whose corner radius is half its side is a circle, drawn first to act
        // as the mask.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn and leaves the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, rectSrc, rectDest, paint);
        return circleBitmap;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation in degrees. Missing tags and tags that
     * only flip or transpose give 0.
     */
    private static int getExifRotation(String imgPath) throws IOException {
        int degree = 0;
        ExifInterface exif = new ExifInterface(imgPath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }
        return degree;
    }

    public static String compressImageFile(String filePath, String outputFilePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Limits are 480 wide and 800 high, and the smaller rounded ratio is used. Example:
        // 1080x1920 gives 1920/800 = 2.4, rounded to 2, and 1080/480 = 2.25, rounded to 2, so it
        // decodes at 540x960. A ratio rounded to 0 is treated by BitmapFactory like 1.
        if (actualHeight > 800 || actualWidth > 480) {
            if (actualHeight > actualWidth) {
                int inSampleHeight = Math.round(actualHeight / 800.0f);
                int inSampleWidth = Math.round(actualWidth / 480.0f);
                options.inSampleSize = inSampleHeight <= inSampleWidth ? inSampleHeight : inSampleWidth;

            } else {
                int inSampleWidth = Math.round(actualWidth / 480.0f);
                int inSampleHeight = Math.round(actualHeight / 800.0f);
                options.inSampleSize = inSampleHeight <= inSampleWidth ? inSampleHeight : inSampleWidth;
            }
        } else {
            options.inSampleSize = 1;
        }

        // The second pass decodes the pixels at the chosen sample size; the bitmap is null if the
        // file is not a decodable image.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        int exifRotation = 0;
        try {
            // Unreadable EXIF data leaves the rotation at 0, and the image is kept as decoded.
            exifRotation = getExifRotation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifRotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exifRotation);
            // A 90 or 270 degree turn swaps width and height; filtering smooths the resampled
            // pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File outputFile = new File(outputFilePath);
        try {
            // A new path gets its parent folders created; an existing file is deleted first, so
            // the output is written fresh.
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                // Writes JPEG at quality 50. The finally closes the stream even if compression
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // A null bitmap from a failed decode or an unwritable folder: nothing compressed was
            // written, so the original file is returned as it is.
            e.printStackTrace();
            return filePath;
        }
        // Returns the path of the compressed file, which differs from filePath only when this
        // branch is reached.
        return outputFile.getPath();
    }

    /**
     * Reads a file by name from the app's private files directory; a missing file or running out
     * of memory gives null.
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {
            try {
                // When opening failed fis is still null, and the resulting exception is caught by
                // the empty catch.
                fis.close();
            } catch (Exception ex) {

            }
        }
        return bitmap;
    }
}
