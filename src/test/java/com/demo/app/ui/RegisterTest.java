/*
 * Drives the registration screen end to end under Robolectric. open() reaches RegisterActivity
 * through the login screen's register button, register() fills the four fields and submits, and
 * smsCode() and agreeLaw() supply the code and the terms step the form needs. The tests walk the
 * form's checks in the order the screen applies them. They then confirm which screen a successful
 * registration opens and which user type the backend stored. Every helper works on the shared reg
 * field, so open() must run before any of them.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.demo.app.AppTestBase;
import com.demo.app.server.BackendServer;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    private static final String PHONE = "13900000009";
    private RegisterActivity reg;

    private void open() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_btn_register).performClick();
        // The register screen is built from the exact intent the login screen started, so any
        // extras it passes reach RegisterActivity as they would in the app.
        reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void register(String name, String phone, String pwd, String code) {
        ((EditText) reg.findViewById(R.id.edit_userName)).setText(name);
        ((EditText) reg.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.edit_pwd)).setText(pwd);
        ((EditText) reg.findViewById(R.id.edit_code)).setText(code);
        reg.findViewById(R.id.btn_register).performClick();
    }

    /**
     * The code is read from BackendServer rather than from the screen; the disabled button only
     * shows that the request was sent.
     */
    private String smsCode() throws Exception {
        reg.findViewById(R.id.register_btn_code).performClick();
        assertFalse(reg.findViewById(R.id.register_btn_code).isEnabled());
        // The code request completes off the main thread, so the backend is polled until it holds
        // a code for PHONE.
        waitUntil(() -> BackendServer.smsCode(PHONE) != null);
        return BackendServer.smsCode(PHONE);
    }

    private Intent opened() throws Exception {
        // peek is used first so the intent stays queued during the wait; get then removes it, so
        // the next opened() call sees only later starts.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return shadowOf(reg).getNextStartedActivity();
    }

    private void agreeLaw() throws Exception {
        reg.findViewById(R.id.tv_law).performClick();
        assertEquals(LawActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void deafUserRegistersThenGivesDetails() throws Exception {
        open();
        // Each call breaks one rule while the others hold, so each toast proves one check: an
        // empty name, a seven-digit phone, a three-character password, then terms not yet agreed.
        register("", PHONE, "abcdef", "");
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        register("deaf9", "1390000", "abcdef", "");
        assertEquals(app.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
        register("deaf9", PHONE, "abc", "");
        assertEquals(app.getString(R.string.pwd_length_err), ShadowToast.getTextOfLatestToast());
        register("deaf9", PHONE, "abcdef", "");
        assertEquals("请同意遵守相关法律条款", ShadowToast.getTextOfLatestToast());
        // Tapping the terms text opens LawActivity, and after that the same form is accepted.
        agreeLaw();
        register("deaf9", PHONE, "abcdef", smsCode());
        Intent next = opened();
        assertEquals(DisabilityNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("deaf9", next.getStringExtra("userName"));
        // A deaf user is stored with userType 1 and is sent on to give details, carrying the name
        // as the userName extra.
        assertEquals(1, backendUser("deaf9").get("userType").getAsInt());
    }

    @Test
    public void takenNameIsRefusedAndTeacherGoesToLogin() throws Exception {
        open();
        agreeLaw();
        // Picking the teacher radio button changes both the stored userType (3 below) and the
        // screen opened after success.
        reg.findViewById(R.id.rb_register_teacher).performClick();
        register("teacher1", PHONE, "abcdef", "1");
        // The taken-name answer comes from the backend, so the toast is waited for rather than
        // read at once.
        waitUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        register("teach9", PHONE, "abcdef", smsCode());
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals(3, backendUser("teach9").get("userType").getAsInt());
    }

    @Test
    public void failedCodeRequestIsShown() throws Exception {
        open();
        // With no phone typed, the request ends in the phone-format toast.
        reg.findViewById(R.id.register_btn_code).performClick(); // no phone typed
        waitUntil(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen gives a clean form for the second case.
        open();
        ((EditText) reg.findViewById(R.id.edit_phone)).setText(PHONE);
        // Inside this block the backend refuses User/GetSmsCode, and the toast is expected to
        // carry error code 500.
        try (AutoCloseable refused = refuse("User/GetSmsCode", null)) {
            reg.findViewById(R.id.register_btn_code).performClick();
            waitUntil(() -> "网络异常，错误码：500".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
