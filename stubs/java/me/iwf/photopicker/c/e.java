// Stand-in for PhotoPicker's item listener (under the name the app calls): a click on an item's view, and a drag move.
package me.iwf.photopicker.c;

import android.view.View;

public interface e {
    void a(int position, View view);

    void a(int fromPosition, int toPosition);
}
