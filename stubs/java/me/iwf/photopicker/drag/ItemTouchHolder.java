// Stand-in for PhotoPicker's draggable holder: onItemSelected when a drag picks it up, onItemClear when it is let go.
package me.iwf.photopicker.drag;

public interface ItemTouchHolder {
    void onItemSelected();

    void onItemClear();
}
