/*
 * Shows the logged-in user's service records in a pull-to-refresh list, paged by pageNo and
 * pageSize. Each load runs ApiRequests.getServiceLogList on a worker thread and posts the reply to
 * a main-thread handler. The handler appends the day, week and earlier groups to the shared
 * records list, putting a header row before each group, and then rebinds the list. Pull-down
 * resets pageNo to 1 and clears records, while pull-up advances pageNo so that later pages are
 * appended after earlier ones.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.RecordAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.ServiceLog;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.PullToRefreshView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public class UserRecordActivity extends Activity {
    private ListView listView;
    private RecordAdapter adapter;
    private int pageNo;
    private int pageSize;
    /**
     * One list shared by the adapter and every load; header rows and record rows are mixed in it
     * in display order.
     */
    private List<ServiceLog.ServiceLogList.ServiceLogModel> records = new ArrayList<ServiceLog.ServiceLogList.ServiceLogModel>();
    private PullToRefreshView pullToRefreshView;
    private UserInfo.UserInfoModel user;
    private AppContext appContext;
    private String type;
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
        setContentView(R.layout.activity_user_record);
        appContext = (AppContext) getApplication();
        LinearLayout backButton = (LinearLayout) findViewById(R.id.iv_backlist);
        backButton.setOnClickListener(backClickListener);
        listView = (ListView) findViewById(R.id.lv_myrecord);
        // Asks the parent views not to intercept this touch stream so the list can handle its own
        // scrolling.
        listView.requestDisallowInterceptTouchEvent(true);
        pageNo = 1;
        pageSize = 100;
        user = appContext.loadUserInfo();
        // User type 2 reads received records; every other type reads sent ones.
        type = user.getUserType() == 2 ? "receive" : "send";
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
        pullToRefreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {

            @Override
            public void onRefresh() {
                // Reset before the request so that the reply's page check and later load-more
                // counts start again from the first page.
                pageNo = 1;
                records.clear();
                // Clears the visible rows at once instead of waiting for the reply.
                adapter.notifyDataSetChanged();
                loadRecords(user.getUserName(), pageNo, pageSize, type);
                // The header indicator is closed right after the worker thread starts, not when
                // its reply arrives.
                pullToRefreshView.onHeaderRefreshComplete();
            }
        };
        pullToRefreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {

            @Override
            public void onLoadMore() {
                // Example: after the first load pageNo is 1, so one pull-up requests page 2 with
                // 100 rows per page.
                pageNo++;
                loadRecords(user.getUserName(), pageNo, pageSize, type);
                pullToRefreshView.onFooterRefreshComplete();
            }
        };
        // The request starts before initAdapter; the handler can only process the reply on the
        // main thread after onCreate returns, and by then the adapter exists.
        loadRecords(user.getUserName(), pageNo, pageSize, type);
        initAdapter();

    }

    private void initAdapter() {
        adapter = new RecordAdapter(this, records);
        listView.setAdapter(adapter);
    }

    /**
     * Runs on the main thread. what 1 carries a reply with code 10000, what 0 a reply with another
     * code whose server message is toasted, and what -1 an AppException.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ServiceLog serviceLog = (ServiceLog) msg.obj;
                    List<ServiceLog.ServiceLogList.ServiceLogModel> today = serviceLog.data.list1;//当天
                    List<ServiceLog.ServiceLogList.ServiceLogModel> week = serviceLog.data.list2;//本周
                    List<ServiceLog.ServiceLogList.ServiceLogModel> earlier = serviceLog.data.list3;//之前
                    // A reply is used only when its pagecount is at least the current page; for
                    // pageNo 3 and pagecount 2 nothing is added and a no-data toast is shown.
                    if (serviceLog.data.pagecount >= pageNo) {
                        if (today != null && today.size() > 0) {
                            // Each non-empty group gets a header entry with timeType "1000" and a
                            // group title, placed before that group's records; null or empty
                            // groups add nothing.
                            ServiceLog.ServiceLogList.ServiceLogModel header = new ServiceLog.ServiceLogList.ServiceLogModel();
                            header.setTimeName("今天");
                            header.setTimeType("1000");
                            records.add(header);
                            records.addAll(today);
                        }
                        if (week != null && week.size() > 0) {
                            ServiceLog.ServiceLogList.ServiceLogModel header = new ServiceLog.ServiceLogList.ServiceLogModel();
                            header.setTimeName("本周");
                            header.setTimeType("1000");
                            records.add(header);
                            records.addAll(week);
                        }
                        if (earlier != null && earlier.size() > 0) {
                            ServiceLog.ServiceLogList.ServiceLogModel header = new ServiceLog.ServiceLogList.ServiceLogModel();
                            header.setTimeName("一周以前");
                            header.setTimeType("1000");
                            records.add(header);
                            records.addAll(earlier);
                        }
                        // Builds a fresh RecordAdapter over the same records list and sets it on
                        // the list view.
                        initAdapter();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "暂无数据");
                    }
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(UserRecordActivity.this);
                    break;

                default:
                    ToastUtils.showToast(getApplicationContext(), ((ServiceLog) msg.obj).getMsg());
                    break;
            }
        }
    };

    /**
     * The parameters shadow the fields of the same names and are final, so the thread captures the
     * values at call time; the code check runs on the worker, so the handler only sees what 1, 0
     * or -1.
     */
    private void loadRecords(final String userName, final int pageNo, final int pageSize, final String type) {

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    ServiceLog info = ApiRequests.getServiceLogList(appContext,
                            userName, pageNo, pageSize, type);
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
