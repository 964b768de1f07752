/*
 * Covers two money screens. UserOpenActivity lists services and answers a tap with a dialog
 * pointing to staff. UserWithdrawActivity checks a withdrawal form, sends it, lowers the backend
 * balance and lists past withdrawals. withdraw() resets the toast record before each submit, so a
 * null result means the screen showed no toast. The withdrawal test reads the screen's private
 * balance field by reflection, so it knows the account has loaded before typing.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.server.BackendServer;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void servicesAreListedAndOfferedThroughStaff() throws Exception {
        signIn("deafuser");
        Activity open = Robolectric.buildActivity(UserOpenActivity.class).setup().get();
        final ListView list = (ListView) open.findViewById(R.id.lv_myservice);
        waitUntil(() -> list.getAdapter() != null);
        // Two services are listed; row 1 is the yearly one at ￥300.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("￥300", text(row, R.id.tv_service_price));
        assertEquals("包年会员：不限次数视频翻译", text(row, R.id.tv_service_msg));
        // The tap answers with a dialog rather than starting a screen.
        list.performItemClick(row, 1, 1);
        assertEquals("暂时不提供此项服务，请联系工作人员QQ 12345678",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Types the form and taps the button; returns the toast shown, if any. */
    private static String withdraw(Activity screen, String account, String money) {
        // Without the reset, an earlier toast would be returned when this submit shows none.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edit_withdraw_alipayno)).setText(account);
        ((EditText) screen.findViewById(R.id.edit_withdraw_money)).setText(money);
        screen.findViewById(R.id.btn_withdraw).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void withdrawalIsCheckedThenReducesTheBalanceAndIsListed() throws Exception {
        signIn("teacher1");
        final Activity screen = Robolectric.buildActivity(UserWithdrawActivity.class).setup().get();
        final Field balance = UserWithdrawActivity.class.getDeclaredField("balance");
        balance.setAccessible(true);
        // The checks below compare the amount with this loaded balance of 200, so typing must wait
        // for it.
        waitUntil(() -> balance.getFloat(screen) == 200f);

        // the checks, in the code's order
        assertEquals("请输入提现金额", withdraw(screen, "", ""));
        // A lone "." counts as no amount; 200.5 exceeds the 200 balance; "0" fails the
        // positive-amount check even with an account typed; "50" with no account fails last. So
        // the amount checks run before the account check.
        assertEquals("请输入提现金额", withdraw(screen, "", "."));
        assertEquals("提现金额不能大于账户余额", withdraw(screen, "", "200.5"));
        assertEquals("提现金额必须大于0", withdraw(screen, "pay@t1.example", "0"));
        assertEquals("请输入支付宝账号", withdraw(screen, "", "50"));
        // None of the refused submits reached the backend.
        assertEquals(0, BackendServer.state().getAsJsonArray("withdrawals").size());

        ((EditText) screen.findViewById(R.id.edit_withdraw_remark)).setText("四月提现");
        // A valid submit shows no toast and opens UserAuthStateActivity with btype "2".
        assertNull(withdraw(screen, "pay@t1.example", "50"));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent state = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAuthStateActivity.class.getName(), state.getComponent().getClassName());
        assertEquals("2", state.getStringExtra("btype"));
        Activity done = Robolectric.buildActivity(UserAuthStateActivity.class, state).setup().get();
        assertEquals("您的提现申请已提交，我们将尽快为您处理。",
                ((TextView) done.findViewById(R.id.tv_auth_state_msg)).getText().toString());
        // 200 minus 50 leaves 150 on the backend.
        assertEquals(150.0, backendUser("teacher1").get("balance").getAsDouble(), 0.001);
        JsonObject stored = BackendServer.state().getAsJsonArray("withdrawals").get(0).getAsJsonObject();
        assertEquals("pay@t1.example", stored.get("alipayno").getAsString());

        // a second, earlier withdrawal: the list shows both, newest first
        synchronized (BackendServer.class) {
            // The copy is dated 30 days back (30 * 86400000 ms) with status 2, which the list
            // shows as 提现成功; the new withdrawal shows as 提现中.
            JsonObject older = stored.deepCopy();
            older.addProperty("remark", "三月提现");
            older.addProperty("status", 2);
            older.addProperty("time", System.currentTimeMillis() - 30 * 86400000L);
            BackendServer.state().getAsJsonArray("withdrawals").add(older);
        }
        Activity again = Robolectric.buildActivity(UserWithdrawActivity.class).setup().get();
        again.findViewById(R.id.img_withdrawal_list).performClick();
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        Activity listScreen = Robolectric.buildActivity(UserWithdrawListActivity.class, listIntent).setup().get();
        final ListView list = (ListView) listScreen.findViewById(R.id.news_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 is the newer withdrawal, the one with remark 四月提现.
        assertEquals("四月提现", text(first, R.id.tv_withdrawal_msg));
        assertEquals("提现中", text(first, R.id.tv_withdrawal_status));
        assertEquals("提现成功", text(list.getAdapter().getView(1, null, list), R.id.tv_withdrawal_status));
    }
}
