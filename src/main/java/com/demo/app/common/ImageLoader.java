/*
 * Shows remote images in ImageViews through three levels: an in-memory map of soft references,
 * files in the app's internal storage named after the URL's last path segment, and a download on a
 * fixed pool of five threads. display tags each view with its latest URL in viewUrls, and when a
 * download finishes a Handler applies the bitmap only if the tag still matches, so a recycled view
 * does not show an older image. The caches and pool are static and shared by all instances.
 */
package com.demo.app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.demo.app.AppException;
import com.demo.app.api.HttpApi;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private Bitmap placeholder;
    /**
     * Soft references may be cleared under memory pressure, so a present key can still yield null
     * and fall through to the disk check.
     */
    private static Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    static Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader() {
    }

    public ImageLoader(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * 显示图片
     */
    public final void display(final String url, final ImageView view) {
        viewUrls.put(view, url);
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(url)) {
            bitmap = bitmapCache.get(url).get();
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            String fileName = FileUtils.getFileName(url);
            String cachePath = view.getContext().getFilesDir() + File.separator + fileName;
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                view.setImageBitmap(BitmapStorageUtils.loadInternalBitmap(view.getContext(), fileName));
            } else {
                view.setImageBitmap(placeholder);
                // Handler() binds to the calling thread's Looper, so display must be called from a
                // thread that has one, normally the main thread.
                final Handler handler = new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        String tag = viewUrls.get(view);
                        if (tag != null && tag.equals(url)) {
                            if (msg.obj != null) {
                                view.setImageBitmap((Bitmap) msg.obj);
                                try {
                                    String fileName = FileUtils.getFileName(url);
                                    // Only bitmaps that reached a still-matching view are written
                                    // to disk; the memory cache was filled in loadBitmap either
                                    // way.
                                    BitmapStorageUtils.saveBitmapToInternal(view.getContext(), fileName, (Bitmap) msg.obj);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        Message m = Message.obtain();
                        m.obj = loadBitmap(url, 0, 0);
                        handler.sendMessage(m);
                    }
                });
            }
        }
    }

    static Bitmap loadBitmap(String url, int widthTarget, int heightTarget) {
        Bitmap bitmap = null;
        try {
            bitmap = HttpApi.loadBitmap(url);
            // display passes 0 for both targets, so its downloads keep their original size; on
            // AppException null is returned and nothing is cached.
            if (widthTarget > 0 && heightTarget > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, widthTarget, heightTarget, true);
            }
            bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
        } catch (AppException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
