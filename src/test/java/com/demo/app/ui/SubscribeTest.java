/*
 * Exercises booking from the main screen's order tab and the bookings list, against BackendServer,
 * whose "subscribes" array holds the stored bookings. The first test goes through form checks, the
 * date picker, confirmation, the success screen and the list. The second checks how the screen
 * handles a refused user-info request, including an answer that arrives after the screen is
 * destroyed. next() reads starts from the application shadow, so each call consumes one queued
 * intent.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.api.ApiRequests;
import com.demo.app.server.BackendServer;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SubscribeTest extends AppTestBase {

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads the count under the class lock, the same lock taken around the edits to the backend
     * state.
     */
    private static int bookings() {
        synchronized (BackendServer.class) {
            return BackendServer.state().getAsJsonArray("subscribes").size();
        }
    }

    @Test
    public void bookingIsStoredAndListed() throws Exception {
        String userId = signIn("deafuser").getUserId();
        HomeTest.noAds();
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rd_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // an empty phone is refused (clicked until the user's certification has loaded)
        final String noPhone = main.getString(R.string.mobile_empty);
        // The click runs inside the condition, so the wait ends at the first click that yields the
        // empty-phone toast.
        waitUntil(() -> {
            main.findViewById(R.id.btn_order).performClick();
            return noPhone.equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(0, bookings());

        ((EditText) main.findViewById(R.id.edit_phone)).setText("13900000009");
        main.findViewById(R.id.edit_ordertime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May: the field shows "2030-5-1" without
        // padding, and the backend stores 2030-05-01T00:00:00.
        picker.updateDate(2030, 4, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-5-1", ((TextView) main.findViewById(R.id.edit_ordertime)).getText().toString());
        ((EditText) main.findViewById(R.id.edit_orderaddress)).setText("市第一医院");
        ((EditText) main.findViewById(R.id.edit_timelen)).setText("2");
        ((EditText) main.findViewById(R.id.edit_remark)).setText("医院就诊");
        // The queue is drained, so the only start left after the booking is the success screen.
        while (next() != null) {
            // drop what the main screen opened at start
        }
        main.findViewById(R.id.btn_order).performClick();
        // The booking is sent after the confirm dialog's positive button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] done = new Intent[1];
        // A lambda can only capture effectively final locals, so the one-slot array keeps the
        // first intent found; calling next() again after the wait would lose it.
        waitUntil(() -> done[0] != null || (done[0] = next()) != null);
        assertEquals(UserSubscribeSuccessActivity.class.getName(), done[0].getComponent().getClassName());
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        synchronized (BackendServer.class) {
            JsonObject booking = BackendServer.state().getAsJsonArray("subscribes").get(0).getAsJsonObject();
            assertEquals("13900000009", booking.get("mobile").getAsString());
            assertEquals("2030-05-01T00:00:00", booking.get("subscribeDate").getAsString());
        }
        Activity success = Robolectric.buildActivity(UserSubscribeSuccessActivity.class, done[0]).setup().get();
        success.findViewById(R.id.btn_auth_back).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // A second booking is made straight through ApiRequests with address 法院, so the list holds
        // two.
        ApiRequests.getSubscribeInfo(app, userId, "deafuser", "13900000008", "2030-06-02 09:30", "法院", "3", "庭审");
        main.findViewById(R.id.img_subscribe_list).performClick();
        Activity list = Robolectric.buildActivity(UserSubscribeListActivity.class, next()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.news_listview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        TextView address = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_address);
        // Row 0 is the booking made through ApiRequests, the later-made and later-dated of the
        // two.
        assertEquals("地址:法院", address.getText().toString());
    }

    @Test
    public void failedUserInfoIsShownAndLeavingBeforeItIsQuiet() throws Exception {
        signIn("deafuser");
        HomeTest.noAds();
        // Inside this block the backend refuses User/GetUserInfo with a message, and that message
        // is expected as the toast.
        try (AutoCloseable refused = refuse("User/GetUserInfo", "请稍后再试")) {
            Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_rd_order).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HomeTest.workersDone();
            assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        }
        try (AutoCloseable refused = refuse("User/GetUserInfo", null)) {
            // The lock is held while the screen is paused, stopped and destroyed, so the backend's
            // answer comes only after the screen is gone; the case passes as long as that late
            // answer throws nothing.
            synchronized (BackendServer.class) { // the backend answers once the screen is gone
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
                main.get().findViewById(R.id.main_rd_order).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                main.pause().stop().destroy();
            }
            HomeTest.workersDone();
        }
    }
}
