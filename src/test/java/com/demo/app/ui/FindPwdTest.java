/*
 * Walks the password reset from login's find-password button through the SMS-code screen. It
 * requests a code for deafuser's phone, reads the code the backend recorded, and submits first a
 * wrong code and then the real one. It finishes by checking through the API that the new password
 * signs in and the old one no longer does.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.demo.app.AppTestBase;
import com.demo.app.api.ApiRequests;
import com.demo.app.server.BackendServer;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindPwdTest extends AppTestBase {

    /**
     * The phone number stored for deafuser; codes are requested and read for it.
     */
    private static final String PHONE = "13800000001"; // deafuser

    @Test
    public void resetWithSmsCodeThenNewPasswordSignsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_btn_findpwd).performClick();
        ActivityFindPwdCode find = Robolectric.buildActivity(ActivityFindPwdCode.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) find.findViewById(R.id.edit_findpwd_phone)).setText(PHONE);
        find.findViewById(R.id.btn_findpwd_code).performClick();
        // The code button is disabled at once on click, before any backend answer.
        assertFalse(find.findViewById(R.id.btn_findpwd_code).isEnabled());
        waitUntil(() -> BackendServer.smsCode(PHONE) != null);
        String code = BackendServer.smsCode(PHONE);

        ((EditText) find.findViewById(R.id.edit_findpwd_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) find.findViewById(R.id.edit_findpwd_pwd)).setText("654321");
        find.findViewById(R.id.btn_findpwd_submit).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed check leaves the screen open for another try.
        assertFalse(find.isFinishing());

        ((EditText) find.findViewById(R.id.edit_findpwd_code)).setText(code);
        find.findViewById(R.id.btn_findpwd_submit).performClick();
        waitUntil(() -> find.isFinishing());
        assertEquals(app.getString(R.string.findpwd_success), ShadowToast.getTextOfLatestToast());
        // 10000 is the answer code these tests take as success.
        assertEquals(10000, ApiRequests.getLoginInfo(app, "deafuser", "654321").getCode());
        assertTrue(ApiRequests.getLoginInfo(app, "deafuser", "123456").getCode() != 10000);
    }
}
