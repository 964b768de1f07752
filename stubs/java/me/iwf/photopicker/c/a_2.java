// Stand-in for PhotoPicker's draggable holder (under the name the app calls): a() when a drag picks it up, b() when it is let go.
package me.iwf.photopicker.c;

public interface a_2 {
    void a();

    void b();
}
