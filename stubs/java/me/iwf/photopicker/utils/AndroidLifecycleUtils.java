// Stand-in for PhotoPicker's Glide guard: whether images may still be loaded for this context.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;

public final class AndroidLifecycleUtils {
    public static boolean canLoadImage(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
