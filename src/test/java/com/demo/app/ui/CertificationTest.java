/*
 * Drives the disabled-user, teacher and unit certification screens through Robolectric against the
 * test backend, checking toasts, started screens and the backend user record. Flows first fill in
 * details, which moves the user's isPass from 0 to 1, then upload card photos one at a time, and
 * finally submit, which moves isPass to 2 and opens the review state screen. refuse, used with
 * try-with-resources, scopes a refusal of one backend endpoint with a given message to its block.
 * Each failure test then checks that the screen is left without a blocking progress dialog.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.common.ImagePicker;
import com.sjin.sign.demo.R;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CertificationTest extends AppTestBase {

    /**
     * Waits for a started intent that names a component, returns it and checks it opens the
     * expected class.
     */
    private Intent nextScreen(Class<?> expected) throws Exception {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent() != null);
        Intent intent = shadowOf(app).getNextStartedActivity(); // the latest
        // Clearing the queue keeps an earlier intent from satisfying the next call.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the upload's answer, then checks the backend serves exactly the photo. */
    private static void uploaded(String userName, String field, byte[] photo) throws Exception {
        // The wait is on the upload toast; resetting afterwards lets the next upload's wait see
        // only its own toast.
        waitUntil(() -> "上传成功".equals(toast()));
        ShadowToast.reset();
        // The backend field holds a URL; the bytes it serves must equal the PNG written for the
        // pick.
        assertArrayEquals(photo, new URL(backendUser(userName).get(field).getAsString()).openStream().readAllBytes());
    }

    /** Submits for review: the review state screen opens, the backend holds isPass 2. */
    private void submitted(Activity screen, String userName) throws Exception {
        screen.findViewById(R.id.btn_submit).performClick();
        Intent state = nextScreen(UserAuthStateActivity.class);
        // The review screen is opened with btype 1, and the backend has moved the user to isPass
        // 2.
        assertEquals("1", state.getStringExtra("btype"));
        assertEquals(2, backendUser(userName).get("isPass").getAsInt());
        Activity review = Robolectric.buildActivity(UserAuthStateActivity.class, state).setup().get();
        assertEquals("您的认证资料已提交，正在审核中，请耐心等待。",
                ((TextView) review.findViewById(R.id.tv_auth_state_msg)).getText().toString());
        // The back button on the review screen finishes it.
        review.findViewById(R.id.btn_auth_state_back).performClick();
        assertTrue(review.isFinishing());
    }

    /** Whether a progress dialog still blocks the screen. */
    private static boolean blocked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts as blocking only while it is still showing.
        return dialog != null && dialog.isShowing();
    }

    /** Card photos the phone keeps from earlier uploads (the submit checks these first). */
    private void keptPhotos(String... keys) throws Exception {
        // Writes a PNG in the app's files directory under each key name, which the submit reads
        // before asking the backend.
        for (String key : keys) writePng(new File(app.getFilesDir(), key));
    }

    @Test
    public void disabledUserScreenStaysUsableAfterFailedLoadAndSubmit() throws Exception {
        signIn("newuser");
        Activity screen;
        // The detail load is refused while the screen is built; the screen must still come up and
        // show the refusal message.
        try (AutoCloseable refused = refuse("Disability/GetDisabilityDetail", "用户不存在")) {
            screen = Robolectric.buildActivity(DisabilityAuthPhotoActivity.class).setup().get();
            waitUntil(() -> "用户不存在".equals(toast()));
        }
        // the backend holds none of the photos the phone kept: it refuses the submit
        keptPhotos("IdCardPic1", "IdCardPic2", "DisableCardPic1", "DisableCardPic2");
        // Local copies exist but the backend holds no photos, so the submit is refused with the
        // upload prompt and no dialog is left.
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "请先上传证件照片".equals(toast()));
        assertFalse(blocked());
    }

    @Test
    public void disabledUserUploadsFourCardPhotosAndSubmits() throws Exception {
        signIn("newuser");
        final Activity screen = Robolectric.buildActivity(DisabilityAuthPhotoActivity.class).setup().get();
        // The submit button can be missing until setup has finished, so the test waits for it
        // before clicking.
        waitUntil(() -> screen.findViewById(R.id.btn_submit) != null);
        screen.findViewById(R.id.btn_submit).performClick();
        // With no photo uploaded, the prompt for the ID front appears at once, without a backend
        // call.
        assertEquals("请上传身份证正面照片", toast());

        // The two arrays are parallel: image view i is stored in backend field i.
        int[] images = { R.id.main_rd_idcard1, R.id.main_rd_idcard2, R.id.main_rd_discard1, R.id.main_rd_discard2 };
        String[] fields = { "idcardpic1", "idcardpic2", "disablecardpic1", "disablecardpic2" };
        ShadowToast.reset();
        for (int i = 0; i < images.length; i++) {
            uploaded("newuser", fields[i], pickAndCrop(screen, screen.findViewById(images[i])));
        }
        submitted(screen, "newuser");
    }

    @Test
    public void teacherSetsDetailsThenCameraAndGalleryPhotos() throws Exception {
        // isPass 0 means no details yet, so the flow starts on the details screen.
        setBackendUser("teacher2", "isPass", 0);
        signIn("teacher2");
        Activity details = Robolectric.buildActivity(TeacherAuthActivity.class).setup().get();
        // With every field empty, the first check to fail is the real name.
        details.findViewById(R.id.btn_teacherauth_next).performClick();
        assertEquals("请输入真实姓名", toast());
        type(details, R.id.edit_teacherauth_name, "王芳");
        type(details, R.id.edit_teacherauth_idcard, "110101199003071234");
        type(details, R.id.edit_teacherauth_company, "上海手语翻译中心");
        type(details, R.id.edit_teacherauth_detail, "十年手语翻译");
        details.findViewById(R.id.btn_teacherauth_next).performClick();
        Intent next = nextScreen(TeacherAuthPhotoActivity.class);
        // Saving the details moves isPass to 1 and stores the name on the backend.
        assertEquals(1, backendUser("teacher2").get("isPass").getAsInt());
        assertEquals("王芳", backendUser("teacher2").get("teacherName").getAsString());

        Activity photos = Robolectric.buildActivity(TeacherAuthPhotoActivity.class, next).setup().get();
        ShadowToast.reset();
        // ID card by the camera screen, which answers with the photo's path
        photos.findViewById(R.id.iv_idcard).performClick();
        // Item 0 of the chooser is the camera, which opens TestActivity; its answer uses result
        // code 1000 and a path extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = nextScreen(TestActivity.class);
        File shot = File.createTempFile("shot", ".png");
        byte[] idCard = writePng(shot);
        shadowOf(photos).receiveResult(camera, 1000, new Intent().putExtra("path", shot.getPath()));
        uploaded("teacher2", "idcardpic1", idCard);
        // teacher card from the gallery, which writes the picked photo to the picker's file
        photos.findViewById(R.id.iv_teachercard).performClick();
        // Item 1 is the gallery; the picked photo reaches the screen through ImagePicker.tempFile
        // and a plain RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        byte[] card = writePng(ImagePicker.tempFile);
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        uploaded("teacher2", "teachercardpic1", card);
        submitted(photos, "teacher2");
    }

    @Test
    public void teacherPhotoScreenOutlivesFailures() throws Exception {
        // isPass 1 means the details are already saved, so the photo screen is opened directly.
        setBackendUser("teacher2", "isPass", 1);
        signIn("teacher2");
        TeacherAuthPhotoActivity photos;
        try (AutoCloseable refused = refuse("Teacher/GetTeacherDetail", "翻译员不存在")) {
            photos = Robolectric.buildActivity(TeacherAuthPhotoActivity.class).setup().get();
            waitUntil(() -> "翻译员不存在".equals(toast()));
        }
        // A cancelled result with no data must be ignored without a crash.
        photos.onActivityResult(1000, Activity.RESULT_CANCELED, null); // Back out of the gallery
        File shot = File.createTempFile("shot", ".png");
        writePng(shot);
        Intent taken = new Intent().putExtra("path", shot.getPath());
        try (AutoCloseable refused = refuse("Upload/CertImg", "参数错误")) {
            photos.onActivityResult(1000, 1000, taken);
            waitUntil(() -> "参数错误".equals(toast()));
        }
        // The refused upload left nothing recorded, so the submit still prompts for the ID front.
        photos.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传身份证正面照片", toast());

        // Request code 1000 with result 1000 uploads the ID front; 1001 with 1001 uploads the
        // second card.
        photos.onActivityResult(1000, 1000, taken);
        waitUntil(() -> "上传成功".equals(toast()));
        ShadowToast.reset();
        photos.onActivityResult(1001, 1001, taken);
        waitUntil(() -> "上传成功".equals(toast()));
        // A refused submit must show the backend's message and leave no dialog showing.
        try (AutoCloseable refused = refuse("Teacher/SetTeacherInfo", "认证资料审核中，请耐心等待")) {
            photos.findViewById(R.id.btn_submit).performClick();
            waitUntil(() -> "认证资料审核中，请耐心等待".equals(toast()));
        }
        assertFalse(blocked());
    }

    @Test
    public void refusedUnitSubmitsUnblockBothScreens() throws Exception {
        signIn("unit1");
        // isPass is set to 2 after sign-in, so the details submit is refused and a data failure
        // toast shows.
        setBackendUser("unit1", "isPass", 2);
        Activity details = Robolectric.buildActivity(UnitAuthActivity.class).setup().get();
        type(details, R.id.edit_unitName, "北京市聋人协会");
        type(details, R.id.edit_contaceperson, "刘明");
        type(details, R.id.edit_phone, "010-66660000");
        type(details, R.id.edit_license, "91110000123456789X");
        details.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> "数据获取失败".equals(toast()));
        assertFalse(blocked());

        Activity photo = Robolectric.buildActivity(UnitAuthPhotoActivity.class).setup().get();
        // The kept licence photo lets the submit reach the backend, which refuses it while the
        // review is in progress.
        keptPhotos("LicensePic");
        photo.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "认证资料审核中，请耐心等待".equals(toast()));
        assertFalse(blocked());
    }

    @Test
    public void unitSetsDetailsThenLicensePhoto() throws Exception {
        signIn("unit1");
        Activity details = Robolectric.buildActivity(UnitAuthActivity.class).setup().get();
        type(details, R.id.edit_unitName, "北京市聋人协会");
        type(details, R.id.edit_contaceperson, "刘明");
        type(details, R.id.edit_phone, "010-66660000");
        details.findViewById(R.id.btn_next).performClick();
        // With the first three fields filled in, the missing licence number is reported.
        assertEquals("请提供营业执照", toast());
        type(details, R.id.edit_license, "91110000123456789X");
        details.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(UnitAuthPhotoActivity.class);
        assertEquals(1, backendUser("unit1").get("isPass").getAsInt());
        assertEquals("北京市聋人协会", backendUser("unit1").get("unitname").getAsString());

        Activity photo = Robolectric.buildActivity(UnitAuthPhotoActivity.class, next).setup().get();
        ShadowToast.reset();
        // pickAndCrop returns the bytes of the picked image, which must match what the backend
        // serves.
        uploaded("unit1", "licensepicture", pickAndCrop(photo, photo.findViewById(R.id.main_rd_license)));
        submitted(photo, "unit1");

        // once reviewed: the success and fail screens go back
        for (Class<? extends Activity> end : java.util.Arrays.asList(UserAuthSuccessActivity.class,
                UserAuthFailActivity.class)) {
            // Each end screen is built on its own, and its back button finishes it.
            Activity screen = Robolectric.buildActivity(end).setup().get();
            screen.findViewById(end == UserAuthSuccessActivity.class ? R.id.btn_auth_success_back
                    : R.id.btn_auth_fail_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
