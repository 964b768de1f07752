/*
 * Fills the certification-details form for newuser and submits it twice: first with an ID number
 * the form rejects, then with one ending in X that it accepts. After the accepted submit, the
 * screen opens login and the backend's user row holds the pass flag and the entered details.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.demo.app.AppTestBase;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DisabilityNextTest extends AppTestBase {

    @Test
    public void detailsWithValidIdCardAreSavedThenLogin() throws Exception {
        // The userName extra names the account being certified, and backendUser reads that same
        // row at the end.
        Intent intent = new Intent(app, DisabilityNextActivity.class).putExtra("userName", "newuser");
        DisabilityNextActivity next = Robolectric.buildActivity(DisabilityNextActivity.class, intent).setup().get();
        ((EditText) next.findViewById(R.id.edit_disnext_realname)).setText("张三");
        ((EditText) next.findViewById(R.id.edit_disnext_idcard)).setText("110105194912310021");
        ((EditText) next.findViewById(R.id.edit_disnext_discard)).setText("D1234");
        next.findViewById(R.id.btn_disnext_submit).performClick();
        // Asserted straight after the click with no wait, so the rejection happens during the
        // click itself.
        assertEquals(app.getString(R.string.disnext_idcard_error), ShadowToast.getTextOfLatestToast());

        ((EditText) next.findViewById(R.id.edit_disnext_idcard)).setText("11010519491231002X");
        next.findViewById(R.id.btn_disnext_submit).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitUntil(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = backendUser("newuser");
        // isPass 1 marks the user as certified once the accepted details are stored.
        assertEquals(1, user.get("isPass").getAsInt());
        assertEquals("11010519491231002X", user.get("idcard").getAsString());
        assertEquals("张三", user.get("realname").getAsString());
    }
}
