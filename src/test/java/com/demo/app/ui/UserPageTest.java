/*
 * Tests the "my" page, the UserActivity fragment, shown inside MainActivity for a deaf user and
 * inside TeacherActivity for a teacher. myPage signs in, opens the host screen, switches to the
 * tab and finds the fragment among the host's fragments. It then waits until the fragment's
 * private lastVisitTime is set and drains queued starts, so tap() and next() see only starts
 * caused afterwards. The tests cover the message banner, daily check-in and its score, head-image
 * upload through pickAndCrop, and how tabs route by user type and certification state read from
 * the backend.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.bean.MessageInfo;
import com.sjin.sign.demo.R;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserPageTest extends AppTestBase {

    /** Signs in, opens the user's main screen and taps its "my" tab. */
    private UserActivity myPage(String userName, Class<? extends Activity> main) throws Exception {
        signIn(userName);
        HomeTest.noAds();
        Activity screen = Robolectric.buildActivity(main).setup().get();
        screen.findViewById(R.id.main_rd_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserActivity page = null;
        // If several fragments are UserActivity, the last one in the list is kept.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof UserActivity) page = (UserActivity) f;
        }
        final UserActivity my = page;
        // A set lastVisitTime marks the page's startup load as finished before the test acts.
        waitUntil(() -> lastVisit(my) != null);
        while (next() != null) {
            // drop what the start itself opened
        }
        return my;
    }

    /**
     * The field is private, so it is reached by reflection; callers only compare the value with
     * null.
     */
    private static Object lastVisit(UserActivity page) throws Exception {
        Field f = UserActivity.class.getDeclaredField("lastVisitTime");
        f.setAccessible(true);
        return f.get(page);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String tap(UserActivity page, int id) throws Exception {
        page.getView().findViewById(id).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The greedy pattern strips everything up to the last dot, e.g. ".ui.LawActivity" becomes
        // "LawActivity".
        return next().getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void myPageShowsUserMessageChecksInAndUploadsHeadImage() throws Exception {
        final UserActivity page = myPage("deafuser", MainActivity.class);
        final TextView msg = (TextView) page.getView().findViewById(R.id.tv_user_msg);
        assertEquals("deafuser", ((TextView) page.getView().findViewById(R.id.tv_username)).getText().toString());
        waitUntil(() -> msg.getText().toString().startsWith("欢迎使用手语翻译服务"));
        page.getView().findViewById(R.id.ll_adv).performClick();
        Intent detail = next();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The banner opens message "1" in MsgDetailActivity.
        assertEquals("1", ((MessageInfo.MessageInfoList.MessageInfoModel) detail.getSerializableExtra("MsgInfo")).getMsgId());

        // check-in once: the backend keeps the time and a point; a second tap sends nothing
        ImageView visit = (ImageView) page.getView().findViewById(R.id.img_visit);
        visit.performClick();
        waitUntil(() -> "签到成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After one check-in the stored score is 6 and a visit time is stored; the same 6 after
        // the second tap shows that the tap changed nothing.
        assertEquals(6, backendUser("deafuser").get("score").getAsInt());
        assertFalse(backendUser("deafuser").get("visit").getAsString().isEmpty());
        visit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, backendUser("deafuser").get("score").getAsInt());
        // the same day the page opens with the check-in done
        UserActivity again = myPage("deafuser", MainActivity.class);
        assertFalse(again.getView().findViewById(R.id.img_visit).isEnabled());

        // an upload the backend refuses keeps the head image's url as it was
        String kept = app.getConfig("user.photo");
        // Inside this block the upload is refused with a message; the toast shows it, and
        // user.photo keeps its earlier value.
        try (AutoCloseable refused = refuse("Upload/HeadImg", "请选择图片")) {
            pickAndCrop(page.getActivity(), page.getView().findViewById(R.id.iv_my_head));
            waitUntil(() -> "请选择图片".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        assertEquals(kept, app.getConfig("user.photo"));

        // new head image: gallery, crop, upload; the backend serves the photo and the app keeps its url
        byte[] photo = pickAndCrop(page.getActivity(), page.getView().findViewById(R.id.iv_my_head));
        waitUntil(() -> "头像上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String url = backendUser("deafuser").get("photo").getAsString();
        assertEquals(url, app.getConfig("user.photo"));
        assertArrayEquals(photo, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void myPageRoutesByUserTypeAndCertificationState() throws Exception {
        UserActivity page = myPage("deafuser", MainActivity.class);
        assertEquals("UserRecordActivity", tap(page, R.id.user_rd_record));
        assertEquals("UserOpenActivity", tap(page, R.id.user_rd_open));
        assertEquals("LawActivity", tap(page, R.id.main_rd_law));
        assertEquals("FeedbackActivity", tap(page, R.id.main_rd_help));
        assertEquals("SystemActivity", tap(page, R.id.main_rd_setting));
        page.getView().findViewById(R.id.main_rd_share).performClick();
        assertEquals("此模版正在建设中", ShadowToast.getTextOfLatestToast());

        // certification: the backend's type and state of the moment pick the screen
        int[][] cases = { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 3 },
                { 3, 4 }, { 4, 0 }, { 4, 1 }, { 4, 2 }, { 4, 3 }, { 4, 4 } };
        String[] screens = { "DisabilityAuthPhotoActivity", "DisabilityAuthPhotoActivity", "UserAuthStateActivity",
                "UserAuthSuccessActivity", "UserAuthFailActivity", "TeacherAuthActivity", "TeacherAuthPhotoActivity",
                "UserAuthStateActivity", "UserAuthSuccessActivity", "UserAuthFailActivity", "UnitAuthActivity",
                "UnitAuthPhotoActivity", "UserAuthStateActivity", "UserAuthSuccessActivity", "UserAuthFailActivity" };
        for (int i = 0; i < cases.length; i++) {
            // Both values are changed before every tap, so each case passes only if the page reads
            // them at the tap.
            setBackendUser("deafuser", "userType", cases[i][0]);
            setBackendUser("deafuser", "isPass", cases[i][1]);
            page.getView().findViewById(R.id.user_rd_auth).performClick();
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = next();
            assertEquals("type " + cases[i][0] + " state " + cases[i][1], screens[i],
                    started.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
            // State 2 opens UserAuthStateActivity with btype "1"; after a withdrawal, WithdrawTest
            // sees the same screen with btype "2".
            if (cases[i][1] == 2) assertEquals("1", started.getStringExtra("btype"));
        }

        // a teacher: records, withdrawal and the star level
        UserActivity teacher = myPage("teacher1", TeacherActivity.class);
        assertEquals("TeacherRecordActivity", tap(teacher, R.id.user_rd_record));
        assertEquals("UserWithdrawActivity", tap(teacher, R.id.user_rd_open));
        final ImageView level = (ImageView) teacher.getView().findViewById(R.id.img_user_level);
        // The level image is set after a load, so the wait compares the drawable's source resource
        // with huiyuan4.
        waitUntil(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.huiyuan4);
        // For a teacher the user_rd_open tab carries the user_elecmoney_log label and opens
        // UserWithdrawActivity.
        assertEquals(app.getString(R.string.user_elecmoney_log),
                ((TextView) teacher.getView().findViewById(R.id.user_rd_open)).getText().toString());
    }
}
