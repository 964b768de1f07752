/*
 * Lets the user pick an image from the gallery through a system pick intent that is asked to crop
 * and to write its output to one fixed file on external storage, and copies a returned file-path
 * image into that same file. pickFromGallery needs an instance and prepares the folder before
 * launching; the static handleResult runs after the result comes back. Both share the static
 * tempFile, so callers read the picked image from tempPath afterwards.
 */
package com.demo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片：所选图片(裁剪后)写入临时文件 tempFile，页面返回后从 tempPath 读取
 */
public final class ImagePicker {

    /**
     * Fixed location under the external storage root, so every pick overwrites this one file.
     */
    public static final String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/SignUserApp/Portrait/picker_temp.jpg";
    public static final File tempFile = new File(tempPath);

    public void pickFromGallery(Activity activity, int requestCode) {
        // Creates the parent folders so the picker has somewhere to write. Deleting the previous
        // file first means a leftover image is not taken for a new pick.
        tempFile.getParentFile().mkdirs();
        tempFile.delete();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 处理拍照(uri为null，照片已写入tempFile)或相册(文件uri)的返回结果：相册图片复制到tempFile
     */
    public static void handleResult(Uri uri, int requestCode) {
        // Only a URI whose path names an existing local file is copied. A null URI, a URI without
        // a path or a missing file leaves tempFile as it is.
        if (uri == null || uri.getPath() == null || !new File(uri.getPath()).exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(uri.getPath());
            OutputStream out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes would also
            // end it.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
