/*
 * Covers the settings screen (SystemActivity) and the screens it links to. The user-level row is
 * hidden for a deaf user and shown for a teacher, and each row starts its screen. The message list
 * loads and refreshes from the backend's messages array, and logout depends on connectivity.
 * Screens are built directly with Robolectric, and starts are read from the application's shadow,
 * so each opened() call consumes one queued start. Edits to the backend state are made under the
 * BackendServer class lock.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppService;
import com.demo.app.AppTestBase;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.PullToRefreshView;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    /**
     * Reads from shadowOf(app) rather than from the screen, so starts made through the application
     * context are caught too; returns null when the tap starts nothing.
     */
    private Intent opened(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenAboutLevelsAndMessages() throws Exception {
        signIn("deafuser");
        // SystemActivity is built anew after each signIn, so each screen reflects the user signed
        // in at its setup.
        assertEquals(View.GONE, Robolectric.buildActivity(SystemActivity.class).setup().get()
                .findViewById(R.id.ll_btn_userlevel).getVisibility());

        signIn("teacher1");
        // 2 * 86400000 ms is 172,800,000 ms, two days back; the detail screen later shows this
        // time formatted as yyyy-MM-dd HH:mm.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        synchronized (BackendServer.class) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", "50");
            // uid "3" is teacher1's user id, the same value the logout test reads from
            // user.userid.
            msg.addProperty("uid", "3");
            msg.addProperty("msg", "您有一条新的预约");
            msg.addProperty("time", twoDaysAgo);
            BackendServer.state().getAsJsonArray("messages").add(msg);
        }
        Activity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
        assertEquals(View.VISIBLE, system.findViewById(R.id.ll_btn_userlevel).getVisibility());
        assertEquals(AboutActivity.class.getName(), opened(system, R.id.ll_btn_about).getComponent().getClassName());
        assertEquals(UserLevelActivity.class.getName(),
                opened(system, R.id.ll_btn_userlevel).getComponent().getClassName());
        // the upgrade check finds no newer version: nothing opens
        assertNull(opened(system, R.id.ll_btn_appupdate));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent msgs = opened(system, R.id.ll_btn_mymsg);
        Activity list = Robolectric.buildActivity(MsgListActivity.class, msgs).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_mymsg);
        // Two rows: the message added above plus one the backend already holds for this user.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // a pull to refresh, with a layout pass before the answer
        ((PullToRefreshView) list.findViewById(R.id.pull_view_main)).headerListener.onRefresh();
        rows.layout(0, 0, 480, 800);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Row 0 holds the message added above; row 1 holds the other message.
        assertEquals("您有一条新的预约", text(rows.getAdapter().getView(0, null, rows), R.id.tv_msg_msg));
        View older = rows.getAdapter().getView(1, null, rows);
        assertEquals("您的翻译员认证已通过。", text(older, R.id.tv_msg_msg));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = Robolectric.buildActivity(MsgDetailActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals("您有一条新的预约", text(detail.getWindow().getDecorView(), R.id.tv_msg_detail));
        // The expected text is formatted with the same pattern in the default time zone of the
        // test run, so it matches whatever zone the run uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(twoDaysAgo)),
                text(detail.getWindow().getDecorView(), R.id.tv_msg_date));
    }

    @Test
    public void logoutNeedsNetworkThenClearsSessionAndOpensLogin() throws Exception {
        signIn("teacher1");
        Activity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved before being cleared, so it can be restored for the second
        // tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        system.findViewById(R.id.login_btn_out).performClick();
        assertEquals("当前网络信号差,无法退出,请确认是否链接网络！", ShadowToast.getTextOfLatestToast());
        // The refused logout leaves the stored user id in place.
        assertEquals("3", app.getConfig("user.userid"));

        shadowOf(cm).setActiveNetworkInfo(network);
        system.findViewById(R.id.login_btn_out).performClick();
        assertFalse(app.loggedIn);
        assertNull(app.getConfig("user.userid"));
        // Logout stops AppService, which is seen as the next stopped service on the application
        // shadow.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The backend clears the online flag asynchronously, hence the wait.
        waitUntil(() -> backendUser("teacher1").get("online").getAsInt() == 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已退出登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after confirming the dialog lets LoginActivity start before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
