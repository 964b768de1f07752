/*
 * Shows the services the logged-in user can buy and holds the steps of an Alipay payment. onCreate
 * sends the user to login when the app context reports no login. It then fetches one page of
 * services on a worker thread, and the main-thread handler receives the result as what 1 and fills
 * the list through a SimpleAdapter. The handler also chains an order reply (what 2) into a worker
 * fetch of Alipay settings (what 3), which pay() turns into a signed order string, and it maps an
 * Alipay result string (what 999) to a toast. The item click stores userId and price in fields,
 * what 2 stores the order number, and pay() reads all of them later.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.alipay.AlipaySigner;
import com.demo.app.alipay.PayResult;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.AlipayMessage;
import com.demo.app.bean.OrderInfo;
import com.demo.app.bean.ServiceInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.AlertDialogBuilder;
import com.sjin.sign.demo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通服务页面
 */
public class UserOpenActivity extends Activity {

    private ListView listView;
    private SimpleAdapter adapter;
    private int pageNo;
    private int pageSize;
    UserInfo.UserInfoModel user;
    /**
     * Only the view with id iv_backlist reacts; it closes the activity without starting another
     * screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_backlist:
                    finish();
                    break;
            }
        }
    };
    /**
     * Filled by the what 1 handler branch; the item click indexes into it by list position, which
     * matches the rows because the rows are built from it in the same order.
     */
    List<ServiceInfo.ServiceInfoList.ServiceInfoModel> services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_open);
        // AppContext supplies the login flag and the stored user, and it is passed to every
        // ApiRequests call here.
        appContext = (AppContext) getApplication();
        if (!appContext.loggedIn) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
        LinearLayout backButton = (LinearLayout) findViewById(R.id.iv_backlist);
        backButton.setOnClickListener(backClickListener);
        listView = (ListView) findViewById(R.id.lv_myservice);
        // Asks the list's parent to stop intercepting touch events so the list keeps its own
        // scroll gestures.
        listView.getParent().requestDisallowInterceptTouchEvent(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen service's user id and raw cost (without the ￥ shown in the
                // row) in fields that pay() later reads as total_fee; the dialog below then only
                // tells the user the service is not offered.
                userId = user.getUserId();
                price = services.get(position).getCost();
                AlertDialogBuilder.ConfirmDialogBuilder builder = new AlertDialogBuilder.ConfirmDialogBuilder(UserOpenActivity.this);
                builder.message = "暂时不提供此项服务，请联系工作人员QQ 12345678";
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Loaded after the click listener is set but before any click can arrive, since rows only
        // appear once the handler has processed the worker's reply.
        user = appContext.loadUserInfo();
        pageNo = 1;
        pageSize = 50;
        // Final local copies let the anonymous thread capture these values, so the thread works
        // from a snapshot taken here and not from later field changes.
        final String userId = user.getUserId();
        final int pageNo = this.pageNo;
        final int pageSize = this.pageSize;
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The network call runs off the main thread; success or AppException is packed
                    // into one Message so that the handler, not this thread, touches the views.
                    ServiceInfo serviceInfo = ApiRequests.getServiceInfoList(appContext, userId, pageNo, pageSize);
                    msg.what = 1;
                    msg.obj = serviceInfo;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // handler was created on the main thread, so handleMessage runs there.
                handler.sendMessage(msg);
            }
        }.start();
    }

    String userId;
    protected String orderNo;
    private AlipayMessage.PayData payData;
    public String price;
    AppContext appContext;

    /**
     * Dispatches on msg.what: 1 is the service list, 2 an order reply, 3 the Alipay settings, -1
     * an AppException from a worker, and 999 an Alipay result string; other values are ignored.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ServiceInfo serviceInfo = (ServiceInfo) msg.obj;
                    // Only a reply whose code is 10000 replaces services; with any other code the
                    // list and the field stay as they were and no message is shown.
                    if (serviceInfo.getCode() == 10000) {
                        services = serviceInfo.data.services;
                        List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < services.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("remark", services.get(i).getRemark());
                            // Example: a cost of 30 is displayed as ￥30.
                            map.put("cost", "￥" + services.get(i).getCost());
                            mData.add(map);
                        }
                        // With zero services no adapter is set, so the list stays empty.
                        if (services.size() > 0) {
                            String[] from = new String[]{"cost", "remark"};
                            int[] to = new int[]{R.id.tv_service_price, R.id.tv_service_msg};
                            adapter = new SimpleAdapter(UserOpenActivity.this, mData, R.layout.item_myservice, from, to);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    OrderInfo order = (OrderInfo) msg.obj;
                    if (order.getCode() == 10000) {
                        // orderNo must be stored before the settings request, because pay() reads
                        // it when the what 3 reply arrives.
                        orderNo = order.data.getOrderno();
                        // The settings request also runs off the main thread and reports back as
                        // what 3, or as -1 on AppException.
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                try {
                                    AlipayMessage alipayConfig = ApiRequests.getAlipayConfig(appContext);
                                    msg.what = 3;
                                    msg.obj = alipayConfig;
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    msg.what = -1;
                                    msg.obj = e;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                    break;
                case 3:
                    pay(msg);
                    break;
                // -1 carries the AppException caught by whichever worker thread failed, and that
                // exception shows its own error toast.
                case -1:
                    ((AppException) msg.obj).showErrorToast(UserOpenActivity.this);
                    break;
                case 999: {
                    // PayResult parses the raw result string, and only its resultStatus decides
                    // which toast appears.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(UserOpenActivity.this, "购买成功！");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showToast(UserOpenActivity.this, "购买结果待确认！");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.showToast(UserOpenActivity.this, "购买失败！");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the main thread from the what 3 branch. With code 10000 it keeps the Alipay
     * settings, waits 1.5 seconds and shows a toast. It then builds an order string of key="value"
     * pairs from the partner id, orderNo, a fixed subject and body, price, the notify address and
     * fixed service parameters, and signs that string with the partner private key. Any other code
     * only shows a busy toast.
     */
    private void pay(Message msg) {
        AlipayMessage data = (AlipayMessage) msg.obj;
        if (data.code == 10000) {
            payData = data.data;
            try {
                // Pauses the thread that runs the handler, which is the main thread, for 1500 ms
                // before the toast appears.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ToastUtils.showToast(getApplicationContext(), "正在转向支付宝,请保持你的网络稳定畅通...");
    /*
     * partner 签约的合作身份 out_trade_no 商户订单号
     * subject 服务名称 body 服务内容 total_fee 总金额 notify_url 服务器异步地址 service 服务类型
     */
            String orderInfo = "partner=" + "\"" + payData.PartnerID + "\"";
            orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
            orderInfo += "&subject=" + "\"" + "购买积分" + "\"";
            orderInfo += "&body=" + "\"" + "成才知心" + "\"";
            // Example: a price of 30 appends &total_fee="30", taken from the cost string of the
            // clicked row.
            orderInfo += "&total_fee=" + "\"" + price + "\"";
            // The one-argument URLEncoder.encode uses the platform default charset; only the
            // notify address is encoded, and the other values are inserted as they are.
            orderInfo += "&notify_url=" + "\"" + URLEncoder.encode(payData.Addrres) + "\"";
            // From here each append closes the previous value's quote and opens the next, giving
            // service="mobile.securitypay.pay"&_input_charset="UTF-8" and so on; the final append
            // closes the last value.
            orderInfo += "&service=\"mobile.securitypay.pay";
            orderInfo += "\"&_input_charset=\"UTF-8";
            orderInfo += "\"&payment_type=\"1";
            orderInfo += "\"&seller_id=\"" + payData.Seller;
            orderInfo += "\"&it_b_pay=\"1m";
            orderInfo += "\"";

    /*
     * 用传递过来的私钥签名
     */
            String sign = AlipaySigner.sign(orderInfo, payData.PartnerPrivKey);
            // The signature is URL-encoded as UTF-8; if that charset were unsupported, the
            // unencoded signature would be kept.
            try {
                /**
                 * 仅需对sign 做URL编码
                 */
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } else {
            // Reached when the settings reply code is not 10000; nothing is signed in that case.
            ToastUtils.showToast(getApplicationContext(), "服务繁忙，无法完成支付，请稍后重试");
        }

    }
}
