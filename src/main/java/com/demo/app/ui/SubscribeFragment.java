/*
 * Lets a logged-in user book a session by filling in phone, date, address, duration and a remark,
 * then confirming and submitting it. onCreateView binds the form and starts LoadUserInfoThread,
 * whose result sets userName and certStatus through the shared handler. The click listener checks
 * the form, shows a confirmation dialog and starts SubmitOrderThread. Both threads report back to
 * the handler with message codes: 1 for loaded user data, 2 for a successful booking, 0 for a
 * non-success server code, and -1 for an AppException. The handler then updates the fields,
 * dismisses the progress dialog, shows toasts or opens the success screen.
 */
package com.demo.app.ui;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.Base;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.StringUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.AlertDialogBuilder;
import com.sjin.sign.demo.R;

import java.util.Calendar;

public final class SubscribeFragment extends Fragment {
    AppContext appContext;
    UserInfo.UserInfoModel userInfo;
    String phone;
    String timeLength;
    String orderAddress;
    String orderTime;
    String remark = "";
    String userName;
    private View rootView;
    private EditText phoneEdit;
    private EditText orderTimeEdit;
    private EditText addressEdit;
    private EditText timeLengthEdit;
    private EditText remarkEdit;
    private Button orderButton;
    private ProgressDialog progressDialog;
    private ImageView subscribeListImage;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    /**
     * Starts at 0, so every submit is refused by the first check until handler message 1 brings an
     * isPass value of 3 or more.
     */
    private int certStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_user_subscribe, null);

        appContext = (AppContext) getActivity().getApplication();
        // Returning here leaves the views unbound and skips the user info load, so the form does
        // nothing while offline.
        if (!appContext.isNetworkAvailable()) {
            ToastUtils.showToast(getActivity(), "当前网络信号差，请确认是否链接网络！");
            return rootView;
        }
        if (!appContext.loggedIn) {
            Intent goLoginActivity = new Intent();
            goLoginActivity.setClass(getActivity(), LoginActivity.class);
            startActivity(goLoginActivity);
        }

        orderButton = (Button) rootView.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(clickListener);
        subscribeListImage = (ImageView) rootView.findViewById(R.id.img_subscribe_list);
        subscribeListImage.setOnClickListener(clickListener);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone);
        orderTimeEdit = (EditText) rootView.findViewById(R.id.edit_ordertime);
        // Because the field cannot take focus, no keyboard opens and its text only comes from the
        // date picker that a click opens.
        orderTimeEdit.setFocusable(false); //设置输入框为不可输入
        orderTimeEdit.setOnClickListener(clickListener);
        addressEdit = (EditText) rootView.findViewById(R.id.edit_orderaddress);
        timeLengthEdit = (EditText) rootView.findViewById(R.id.edit_timelen);
        remarkEdit = (EditText) rootView.findViewById(R.id.edit_remark);

        userInfo = appContext.loadUserInfo();
        userInfo.getUserName();
        // Runs the network request off the main thread; its result comes back as handler message
        // 1, or as 0 or -1.
        new LoadUserInfoThread().start();

        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_order://提交
                    phone = phoneEdit.getText().toString().trim();
                    orderTime = orderTimeEdit.getText().toString().trim();
                    orderAddress = addressEdit.getText().toString().trim();
                    timeLength = timeLengthEdit.getText().toString().trim();
                    remark = remarkEdit.getText().toString().trim();

                    int validated = 0;  //验证是否通过

                    // The checks run in order, and only the first failing one shows a toast;
                    // validated becomes 1 only when all six pass.
                    if (certStatus < 3) {
                        Toast.makeText(getActivity(), getString(R.string.cert_empty), Toast.LENGTH_SHORT).show();
                    } else if (!StringUtils.isPhoneNumber(phone)) {
                        Toast.makeText(getActivity(), getString(R.string.mobile_empty), Toast.LENGTH_SHORT).show();
                    } else if (orderTime.equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.ordertime_empty), Toast.LENGTH_SHORT).show();
                    } else if (orderAddress.equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.orderaddress_empty), Toast.LENGTH_SHORT).show();
                    } else if (timeLength.equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.timelen_empty), Toast.LENGTH_SHORT).show();
                    } else if (remark.equals("")) {
                        CommonUtils.showToast(getActivity(), "请输入翻译内容");
                    } else {
                        validated = 1;
                    }

                    if (validated != 0) {
                        AlertDialogBuilder.ConfirmDialogBuilder builder = new AlertDialogBuilder.ConfirmDialogBuilder(getActivity());
                        builder.message = "本平台不涉及相关费用问题，翻译报酬由单位和翻译员联系协商；聋人请点击在线翻译，不需预约；您确定预约？";
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is indeterminate and not cancelable by the user; only
                                // the handler cancels it once SubmitOrderThread reports back.
                                progressDialog = ProgressDialog.show(getActivity(), null, "正在提交，请稍候...", true, false);
                                // The current field values are handed over so the thread sends
                                // exactly what passed validation.
                                new SubmitOrderThread(phone, orderTime, orderAddress, timeLength, remark).start();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    break;
                case R.id.edit_ordertime:
                    calendar = Calendar.getInstance();
                    datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so month index 2 with day 5 gives
                            // "year-3-5", with no zero padding.
                            orderTimeEdit.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show();
                    break;
                case R.id.img_subscribe_list:
                    Intent goSubscribeList = new Intent(getActivity(), UserSubscribeListActivity.class);
                    startActivity(goSubscribeList);
                    break;
                default:
                    break;
            }
        }

    };

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, because
            // every branch below needs getActivity().
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1://获取用户数据
                    UserInfo userInfo = (UserInfo) msg.obj;
                    userName = userInfo.data.getUserName();
                    certStatus = userInfo.data.getIsPass();
                    break;
                // Sent only by SubmitOrderThread, which always creates progressDialog before it
                // starts, so no null check is needed here.
                case 2:
                    progressDialog.cancel();
                    //跳转到订单成功页面
                    Toast.makeText(getActivity(), "预约成功", Toast.LENGTH_SHORT).show();
                    Intent goSubscribeSuccess = new Intent(getActivity(), UserSubscribeSuccessActivity.class);
                    startActivity(goSubscribeSuccess);
                    break;
                case -1:
                    // the user info request may fail before any progress dialog was shown
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    AppException e = (AppException) msg.obj;
                    e.showErrorToast(getActivity());
                    break;
                // Handles code 0 from either thread, where msg.obj carries a server response with
                // a non-success code. Its message is shown to the user.
                default:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Base baseData = (Base) msg.obj;
                    Toast.makeText(getActivity(), baseData.getMsg(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private class LoadUserInfoThread extends Thread {
        public void run() {
            Message msg = new Message();
            try {
                UserInfo result = ApiRequests.getUserInfo(appContext, userInfo.getToken(), userInfo.getUserName());
                // A code of 10000 counts as success; any other code is passed on as message 0 with
                // the response attached.
                if (result.getCode() == 10000)//成功代码
                {
                    msg.obj = result;
                    msg.what = 1;
                } else {
                    msg.obj = result;
                    msg.what = 0;
                }
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = -1;
                msg.obj = e;
            }
            handler.sendMessage(msg);
        }
    }

    //提交预约线程
    private class SubmitOrderThread extends Thread {
        /**
         * These fields hide the fragment's fields of the same names and keep the values given at
         * construction, even if the form changes later.
         */
        String phone;
        String orderTime;
        String orderAddress;
        String timeLength;
        String remark;

        public SubmitOrderThread(String phone, String orderTime, String orderAddress, String timeLength, String remark) {
            this.phone = phone;
            this.orderTime = orderTime;
            this.orderAddress = orderAddress;
            this.timeLength = timeLength;
            this.remark = remark;
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                // userName comes from handler message 1, so it is still null if the user info load
                // has not finished.
                BaseData result = ApiRequests.getSubscribeInfo(appContext, userInfo.getUserId(), userName, phone,
                        orderTime, orderAddress, timeLength, remark);
                if (result.getCode() == 10000)//成功代码
                {
                    msg.obj = result;
                    msg.what = 2;

                } else {
                    msg.obj = result;
                    msg.what = 0;
                }
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = -1;
                msg.obj = e;
            }
            handler.sendMessage(msg);
        }
    }
}
