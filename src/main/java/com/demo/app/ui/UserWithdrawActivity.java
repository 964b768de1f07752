/*
 * Lets the logged-in user request a withdrawal of their balance to the account typed in the form.
 * onCreate fetches fresh user info on a worker thread, and the handler stores its balance for the
 * form checks. A click on the withdraw button checks the inputs on the UI thread, then sends the
 * request on another worker thread. Both threads report back only through the handler, which
 * branches on msg.what: 2 stores the balance, 1 moves to the state screen, -1 shows the
 * exception's toast, and any other code shows a generic failure toast.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.UserInfo;
import com.sjin.sign.demo.R;

public class UserWithdrawActivity extends Activity {

    private Button btnWithdraw;
    private LinearLayout backLayout;
    private EditText alipayNoInput;
    private EditText moneyInput;
    private EditText remarkInput;
    private String alipayNo;
    private String money;
    private String remark = "";
    /**
     * Starts at 0 and is set only by the handler's case 2, so until the user-info fetch succeeds,
     * the balance check rejects every positive amount.
     */
    private float balance;
    private ImageView withdrawListButton;
    /**
     * Created only when a valid withdrawal is submitted; the onCreate fetch can post -1 or 0
     * before any dialog exists, which is why those handler branches test for null.
     */
    private ProgressDialog progressDialog;

    AppContext appContext;
    /**
     * Loaded once in onCreate; its token and user name feed the initial user-info request.
     */
    UserInfo.UserInfoModel userInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.btn_withdraw:

                    alipayNo = alipayNoInput.getText().toString().trim();   //支付宝账号
                    money = moneyInput.getText().toString().trim();    //提现金额
                    remark = remarkInput.getText().toString().trim();   //会员备注

                    // Re-read from appContext at click time rather than taken from the userInfo
                    // field.
                    final String userId = appContext.loadUserInfo().getUserId();
                    // Final copies let the anonymous thread capture the values even if another
                    // click reassigns the fields while the request runs.
                    final String myalipayNo = alipayNo;
                    final String mymoney = money;
                    final String myremark = remark;

                    boolean isValid = true;

                    // Order matters: the amount check runs first so Float.parseFloat only gets
                    // digits with at most one point ("" or a lone "." get the empty message), and
                    // the balance check comes before the zero check. With balance 50, "60" gets
                    // the balance message, while "0" gets the zero message. The account field is
                    // only checked once the amount passes.
                    if (!money.matches("\\d+\\.?\\d*|\\.\\d+")) {
                        Toast.makeText(UserWithdrawActivity.this, getString(R.string.withdrawMoney_empty), Toast.LENGTH_SHORT).show();
                        isValid = false;
                    } else if (Float.parseFloat(money) > balance) {
                        Toast.makeText(UserWithdrawActivity.this, getString(R.string.withdrawMoney_msg), Toast.LENGTH_SHORT).show();
                        isValid = false;
                    } else if (Float.parseFloat(money) <= 0) {
                        Toast.makeText(UserWithdrawActivity.this, getString(R.string.withdrawZero_msg), Toast.LENGTH_SHORT).show();
                        isValid = false;
                    } else if (alipayNo.equals("")) {
                        Toast.makeText(UserWithdrawActivity.this, getString(R.string.alipayno_empty), Toast.LENGTH_SHORT).show();
                        isValid = false;
                    }
                    if (isValid) {
                        // Indeterminate and non-cancelable, so the user waits until the handler
                        // cancels it.
                        progressDialog = ProgressDialog.show(UserWithdrawActivity.this, null, "申请提现中，请稍候...", true, false);
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                try {
                                    BaseData baseData = ApiRequests.getWithdrawalInfo(appContext, userId, myalipayNo, mymoney, myremark);
                                    // Only code 10000 gives what 1; any other code becomes what 0
                                    // and lands in the handler's default branch.
                                    if (baseData.getCode() == 10000) {
                                        msg.obj = baseData;
                                        msg.what = 1;
                                    } else {
                                        msg.obj = baseData;
                                        msg.what = 0;
                                    }
                                } catch (AppException e) {
                                    msg.obj = e;
                                    msg.what = -1;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                    break;
                case R.id.img_withdrawal_list:
                    Intent intent = new Intent(UserWithdrawActivity.this, UserWithdrawListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and may touch views and dialogs.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted only by the onCreate fetch, which shows no dialog, so nothing is
                // cancelled here.
                case 2:
                    UserInfo info = (UserInfo) msg.obj;
                    balance = info.data.getBalance();
                    break;
                // Sent only by the withdraw thread after it showed the dialog; btype "2" goes to
                // UserAuthStateActivity, and finishing this screen keeps Back from returning to
                // the filled form.
                case 1:
                    progressDialog.cancel();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(UserWithdrawActivity.this, UserAuthStateActivity.class);
                    bundle.putString("btype", "2");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    UserWithdrawActivity.this.finish();
                    break;
                // Either thread can post -1, so this branch handles both a failed balance fetch
                // and a failed withdrawal.
                case -1:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    AppException e = (AppException) msg.obj;
                    e.showErrorToast(UserWithdrawActivity.this);
                    break;
                // Catches what 0 from either thread, meaning the server answered with a code other
                // than 10000.
                default:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Toast.makeText(UserWithdrawActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_withdraw);

        appContext = (AppContext) getApplication();
        userInfo = appContext.loadUserInfo();

        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
        btnWithdraw.setOnClickListener(clickListener);
        backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
        backLayout.setOnClickListener(clickListener);
        withdrawListButton = (ImageView) findViewById(R.id.img_withdrawal_list);
        withdrawListButton.setOnClickListener(clickListener);
        alipayNoInput = (EditText) findViewById(R.id.edit_withdraw_alipayno);
        moneyInput = (EditText) findViewById(R.id.edit_withdraw_money);
        remarkInput = (EditText) findViewById(R.id.edit_withdraw_remark);

        // Runs the user-info request off the UI thread; its result reaches the handler as what 2
        // on code 10000, 0 on another code, or -1 on AppException.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    UserInfo info = ApiRequests.getUserInfo(appContext, userInfo.getToken(), userInfo.getUserName());
                    if (info.getCode() != 10000) {
                        msg.what = 0;
                        msg.obj = info;
                    } else {
                        msg.what = 2;
                        msg.obj = info;
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }
}
