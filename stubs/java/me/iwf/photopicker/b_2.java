// Stand-in for PhotoPicker's preview entry (under the names the app calls): a_2 is the builder that opens
// PhotoPagerActivity for request 666.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class b_2 {
    public static final class a_2 {
        private ArrayList<String> photos;
        private int currentItem;

        public a_2 a(ArrayList<String> photoPaths) {
            photos = photoPaths;
            return this;
        }

        public a_2 a(int position) {
            currentItem = position;
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_PHOTOS, photos);
            intent.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, currentItem);
            activity.startActivityForResult(intent, 666);
        }
    }
}
