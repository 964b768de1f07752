// Stand-in for PhotoPicker's item listener: a click on an item's view, and a drag move.
package me.iwf.photopicker.drag;

import android.view.View;

public interface ItemTouchListener {
    void onItemClick(int position, View view);

    void onItemMove(int fromPosition, int toPosition);
}
