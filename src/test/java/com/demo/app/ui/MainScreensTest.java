/*
 * Tests the signed-in main screens and how they react to a missing or replaced session. tab clicks
 * a bottom tab and returns the class of the fragment then shown in the container. oneAd trims the
 * backend's ads before each test. The other tests check that a teacher whose session was taken
 * over elsewhere is sent to login and signed out, and that both main screens leave for login when
 * no one is signed in.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;

import com.demo.app.AppTestBase;
import com.demo.app.api.ApiRequests;
import com.demo.app.server.BackendServer;
import com.google.gson.JsonArray;
import com.sjin.sign.demo.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreensTest extends AppTestBase {

    /** Picks the tab and answers the one fragment then showing. */
    private static Class<?> tab(Activity activity, int id) {
        // Idling commits the fragment transaction started by the click before the fragments are
        // listed.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // assertNull fails if two fragments in the container are visible; if none is visible,
            // shown stays null and the class lookup below throws.
            if (fragment.getId() == R.id.fragment_container && !fragment.isHidden()) {
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown.getClass();
    }

    /**
     * Keeps one ad: with two the carousel scrolls every 4 s, and Gallery's fling never ends on
     * Robolectric's paused clock (the main looper would idle forever).
     */
    @Before
    public void oneAd() {
        synchronized (BackendServer.class) {
            JsonArray ads = BackendServer.state().getAsJsonArray("ads");
            // Removes from index 1 until one ad is left, so the first ad stays; a list of 0 or 1
            // ads is left as it is.
            while (ads.size() > 1) {
                ads.remove(1);
            }
        }
    }

    @Test
    public void mainTabsSwitchScreens() throws Exception {
        signIn("deafuser");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SubscribeFragment.class, tab(main, R.id.main_rd_order));
        assertEquals(RecyclerViewExampleActivity.class, tab(main, R.id.main_rd_im));
        assertEquals(UserActivity.class, tab(main, R.id.main_rd_my));
        assertEquals(HomeFragment.class, tab(main, R.id.main_rd_home));
    }

    @Test
    public void teacherSignedInElsewhereIsSentToLogin() throws Exception {
        signIn("teacher1");
        ApiRequests.getLoginInfo(app, "teacher1", "123456"); // a newer session on another phone
        TeacherActivity teacher = Robolectric.setupActivity(TeacherActivity.class);
        // TeacherActivity's start meets the newer session, and the alert arrives asynchronously,
        // so this waits.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("[teacher1]在别处登录"));
        while (shadowOf(teacher).getNextStartedActivity() != null) {
            // drop what the start itself opened (permissions)
        }
        // Confirming opens login and clears the local session: loggedIn becomes false and the
        // stored user id is removed.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.loggedIn);
        assertNull(app.getConfig("user.userid"));
    }

    @Test
    public void signedOutMainScreensAreLeftForLogin() throws Exception {
        // No one is signed in: each screen starts login during setup and finishes itself, checked
        // without waiting.
        for (Class<? extends Activity> type : Arrays.asList(TeacherActivity.class, MainActivity.class)) {
            Activity screen = Robolectric.setupActivity(type);
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
