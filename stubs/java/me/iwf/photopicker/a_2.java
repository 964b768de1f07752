// Stand-in for PhotoPicker's picker entry (under the names the app calls): a_3 is the builder that opens
// PhotoPickerActivity for request 233.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class a_2 {
    public static final class a_3 {
        private int maxCount = 9;
        private ArrayList<String> selected;

        public a_3 a(int photoCount) {
            maxCount = photoCount;
            return this;
        }

        public a_3 a(ArrayList<String> selectedPhotos) {
            selected = selectedPhotos;
            return this;
        }

        // Camera, gif, preview and column options: the stand-in picker has none of them.
        public a_3 a() {
            return this;
        }

        public a_3 b() {
            return this;
        }

        public a_3 a(boolean option) {
            return this;
        }

        public a_3 b(boolean option) {
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
            intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_ORIGINAL_PHOTOS, selected);
            activity.startActivityForResult(intent, 233);
        }
    }
}
