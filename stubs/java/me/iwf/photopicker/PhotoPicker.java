// Stand-in for PhotoPicker's picker entry: PhotoPickerBuilder opens PhotoPickerActivity for request 233.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class PhotoPicker {
    public static final class PhotoPickerBuilder {
        private int maxCount = 9;
        private ArrayList<String> selected;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            maxCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selectedPhotos) {
            selected = selectedPhotos;
            return this;
        }

        // Column, gif, camera and preview options: the stand-in picker has none of them.
        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
            intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_ORIGINAL_PHOTOS, selected);
            activity.startActivityForResult(intent, 233);
        }
    }
}
