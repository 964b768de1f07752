/*
 * Drives the teacher detail screen under Robolectric against the in-process backend. detail signs
 * a user in, opens DetailActivity with a teacher record fetched from the API, and empties the
 * queue of started intents. backend reads rows straight from the server's shared JSON state. One
 * test follows a call from the detail button through the video-call screen to the stored log, the
 * caller's remaining count and the rating dialog; the other checks the refusals for an uncertified
 * user and for an offline teacher.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.api.ApiRequests;
import com.demo.app.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.sjin.sign.demo.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

    /**
     * Signs in first so the screen has a session. The extra is the first teacher of the detail
     * answer, under the same "TeacherInfo" key that a home-screen teacher card puts on its intent.
     */
    private Activity detail(String userName, String teacherName) throws Exception {
        signIn(userName);
        Intent intent = new Intent(app, DetailActivity.class);
        intent.putExtra("TeacherInfo", ApiRequests.getTeacherDetail(app, teacherName).data.teachers.get(0));
        Activity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Each getNextStartedActivity call pops one intent, so this loop drains the queue until it
        // is null, and later checks see only intents started by the test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the permission request made at start
        }
        return screen;
    }

    private static JsonObject backend(String list, String field, String value) {
        // Holds the BackendServer.class lock, as the other state helpers here do, so the scan
        // doesn't meet a list that the server is changing.
        synchronized (BackendServer.class) {
            JsonArray items = BackendServer.state().getAsJsonArray(list);
            // Scans from the end so the newest matching row wins, such as the log the call has
            // just written; returns null when no row matches.
            for (int i = items.size() - 1; i >= 0; i--) {
                JsonObject item = items.get(i).getAsJsonObject();
                if (item.get(field).getAsString().equals(value)) {
                    return item;
                }
            }
            return null;
        }
    }

    @Test
    public void callIsLoggedAndRated() throws Exception {
        Activity screen = detail("deafuser", "teacher1");
        assertEquals("李老师", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());
        // Reads the teacher's hits counter fresh on each poll until it is 13, so the screen's
        // opening request has been served before the call starts.
        waitUntil(() -> backend("users", "userName", "teacher1").get("hits").getAsInt() == 13);

        screen.findViewById(R.id.btn_mytranc).performClick();
        final Intent[] call = new Intent[1];
        // The one-element array keeps an intent once it has been popped: a later poll must not
        // call getNextStartedActivity again, because that would pop and lose it.
        waitUntil(() -> call[0] != null || (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AVChatActivity.class.getName(), call[0].getComponent().getClassName());
        Activity avchat = Robolectric.buildActivity(AVChatActivity.class, call[0]).setup().get();
        // Moves the main clock on 65 s while the call screen is up; the logged duration of 65
        // checked below comes from this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // Takes the root of the call layout and clicks its second child, which ends the call, as
        // the log assertions that follow show.
        ViewGroup root = (ViewGroup) ((ViewGroup) avchat.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JsonObject log = backend("logs", "teacher", "teacher1");
        assertEquals("deafuser", log.get("user").getAsString());
        assertEquals(65, log.get("duration").getAsInt());
        assertEquals(2, backend("users", "userName", "deafuser").get("leftCount").getAsInt());
        // log is the live row object from the backend state, so polling its eval sees the server's
        // change to 3 once the positive button sends the rating.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> log.get("eval").getAsInt() == 3);
    }

    @Test
    public void uncertifiedUserAndOfflineTeacherAreRefused() throws Exception {
        // newuser is not certified: the click gives only a toast, and no call screen is started.
        Activity screen = detail("newuser", "teacher1");
        screen.findViewById(R.id.btn_mytranc).performClick();
        waitUntil(() -> "请先完成残疾人认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // For a certified user and teacher2, a toast arrives on opening; the click then shows
        // another toast at once, with no wait.
        screen = detail("deafuser", "teacher2");
        waitUntil(() -> "翻译员[teacher2]当前不在线".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btn_mytranc).performClick();
        assertEquals("翻译员不在线，请选择其他翻译员", ShadowToast.getTextOfLatestToast());
    }
}
