/*
 * Lists the user's appointments in a pull-to-refresh list, six per page. loadSubscribes fetches a
 * page on a worker thread and posts the reply to a main-thread handler. On success the handler
 * appends the page to the accumulated subscribes list, rebuilds display rows for every stored item
 * and sets a new SimpleAdapter. Pull-down resets pageNo to 1 and clears the stored items, pull-up
 * advances pageNo, and both then load the matching page.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.Subscribe;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.DateUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.MyListView;
import com.demo.app.widget.PullToRefreshView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSubscribeListActivity extends Activity {
    private MyListView listView;
    private UserInfo.UserInfoModel user;
    private int pageNo;
    private int pageSize;
    private AppContext appContext;
    private PullToRefreshView refreshView;
    /**
     * Accumulates every page loaded since the last refresh; the displayed rows are rebuilt in full
     * from this list on each success.
     */
    private List<Subscribe.SubscribeList.SubscribeModel> subscribes = new ArrayList<Subscribe.SubscribeList.SubscribeModel>();
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Subscribe subscribe = (Subscribe) msg.obj;

                    List<Subscribe.SubscribeList.SubscribeModel> info = subscribe.data.info;
                    // Example: with pageNo 2 and pagecount 1 the page is skipped and only a
                    // no-data toast shows, leaving the current rows in place.
                    if (subscribe.data.pagecount >= pageNo) {
                        subscribes.addAll(info);
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                        // Rows are rebuilt from all stored items, not only the new page: after
                        // pages 1 and 2 with six items each, twelve rows are built.
                        for (int i = 0; i < subscribes.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("realname", "姓名:" + subscribes.get(i).getRealname());
                            map.put("mobile", "电话:" + subscribes.get(i).getMobile());
                            map.put("address", "地址:" + subscribes.get(i).getAddress());
                            // Remark and total hours share one text view; a timelen of 3 shows the
                            // remark followed by 共计:3小时.
                            map.put("remark", "备注:" + subscribes.get(i).getRemark() + "共计:" + subscribes.get(i).getTimelen() + "小时");
                            map.put("addTime", "预约时间:" + DateUtils.toYmd(subscribes.get(i).getSubscribeDate()));
                            // Status 2 shows as booked; any other value shows as pending.
                            map.put("status", "状态:" + (subscribes.get(i).getStatus() == 2 ? "预约成功" : "预约中"));
                            rows.add(map);
                        }
                        // Keys in the from array map pairwise, in order, to the view ids in the to
                        // array.
                        SimpleAdapter adapter = new SimpleAdapter(UserSubscribeListActivity.this, rows, R.layout.item_mysubscribe, new String[]{"realname", "mobile", "address", "remark", "addTime", "status"},
                                new int[]{R.id.tv_user_realname, R.id.tv_user_phone, R.id.tv_address, R.id.tv_remark, R.id.tv_user_subtime, R.id.tv_user_status});
                        listView.setAdapter(adapter);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "暂无数据");
                    }
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(UserSubscribeListActivity.this);
                    break;

                // Reached for what 0, a reply whose code is not 10000; its server message is
                // toasted.
                default:
                    ToastUtils.showToast(getApplicationContext(), ((Subscribe) msg.obj).getMsg());
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_backlist:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_subscribe_list);
        appContext = (AppContext) getApplication();
        LinearLayout backButton = (LinearLayout) findViewById(R.id.iv_backlist);
        backButton.setOnClickListener(backClickListener);
        listView = (MyListView) findViewById(R.id.news_listview);
        pageNo = 1;
        pageSize = 6;
        user = appContext.loadUserInfo();
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
        refreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {

            @Override
            public void onRefresh() {
                pageNo = 1;
                // Clearing the stored items does not clear the screen, because the adapter holds
                // its own row list; the old rows stay until the next successful reply replaces
                // them.
                subscribes.clear();
                loadSubscribes(user.getUserId(), pageNo, pageSize);
                refreshView.onHeaderRefreshComplete();
            }
        };
        refreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {

            @Override
            public void onLoadMore() {
                // pageNo is advanced before the request, so the handler's pagecount check compares
                // against the page just asked for.
                pageNo++;
                loadSubscribes(user.getUserId(), pageNo, pageSize);
                refreshView.onFooterRefreshComplete();
            }
        };
        loadSubscribes(user.getUserId(), pageNo, pageSize);
    }

    /**
     * The parameters are final copies captured by the worker thread; the code check runs on the
     * worker, so the handler receives what 1, 0 or -1 with the reply or the exception in obj.
     */
    private void loadSubscribes(final String userId, final int pageNo, final int pageSize) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Subscribe info = ApiRequests.getSubscribeInfoList(appContext, userId, pageNo, pageSize);
                    if (info.getCode() == 10000) {
                        msg.what = 1;
                        msg.obj = info;
                    } else {
                        msg.what = 0;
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
