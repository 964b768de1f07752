// Stand-in for PhotoPicker's preview entry: PhotoPreviewBuilder opens PhotoPagerActivity for request 666.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class PhotoPreview {
    public static final class PhotoPreviewBuilder {
        private ArrayList<String> photos;
        private int currentItem;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            photos = photoPaths;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int position) {
            currentItem = position;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_PHOTOS, photos);
            intent.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, currentItem);
            activity.startActivityForResult(intent, 666);
        }
    }
}
