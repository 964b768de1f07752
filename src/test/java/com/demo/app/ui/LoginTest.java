/*
 * Drives the login form for a deaf user and for a teacher. submit types the account and password
 * and presses login; opened waits until login starts a screen and then pops that screen's class
 * name. Checks run in order on one activity: local empty-field checks first, then backend answers
 * that arrive off the main thread.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.demo.app.AppTestBase;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Set by each test before submit or opened is called.
     */
    private LoginActivity login;

    private void submit(String account, String pwd) {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    private String opened() throws Exception {
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void deafUserSignsInToMainScreen() throws Exception {
        login = Robolectric.setupActivity(LoginActivity.class);
        // An account of a single space counts as empty, and the toast is there at once, with no
        // request sent.
        submit(" ", "123456");
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        submit("deafuser", "");
        assertEquals(app.getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
        submit("deafuser", "654321");
        // A wrong password is reported by the backend, so this waits for the toast.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit("deafuser", "123456");
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals("deafuser", app.loadUserInfo().getUserName());
        // The stored user type is 1 for deafuser and 3 for teacher1 below.
        assertEquals(1, app.loadUserInfo().getUserType());
        assertTrue(app.loggedIn);
    }

    @Test
    public void onlineTeacherConfirmsThenOpensTeacherScreen() throws Exception {
        login = Robolectric.setupActivity(LoginActivity.class);
        submit("teacher1", "123456");
        // A ProgressDialog is also an AlertDialog and can be the latest one while the request
        // runs, so the wait skips it and takes only the confirmation.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("[teacher1]在别处登录"));
        // Confirming continues the sign-in, which opens the teacher screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TeacherActivity.class.getName(), opened());
        assertEquals(3, app.loadUserInfo().getUserType());
    }
}
