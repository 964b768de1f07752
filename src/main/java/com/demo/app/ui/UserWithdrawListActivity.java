/*
 * Shows the logged-in user's withdrawal records as a list that grows page by page, with
 * pull-to-refresh. onCreate redirects to LoginActivity when appContext.loggedIn is false, then
 * requests page 1 with 6 items per page. A header pull resets to page 1 and empties the list. A
 * footer pull asks for the next page. Each request runs on a worker thread and posts its result to
 * the handler, which appends the page and rebuilds the whole adapter. Only what 1 (code 10000) has
 * a case, so a failed request changes nothing on screen.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.UserInfo;
import com.demo.app.bean.WithdrawalInfo;
import com.demo.app.common.DateUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.MyListView;
import com.demo.app.widget.PullToRefreshView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWithdrawListActivity extends Activity {

    private MyListView listView;
    private PullToRefreshView refreshView;
    private AppContext appContext;
    /**
     * Holds every row loaded so far across pages; only the header refresh clears it.
     */
    private List<WithdrawalInfo.WithdrawalInfoList.WithdrawalInfoModel> withdrawals = new ArrayList<>();
    private int pageSize;
    /**
     * The page number most recently requested; the handler compares it with the server's
     * pagecount.
     */
    private int pageNo;
    private UserInfo.UserInfoModel userInfo;

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //加载数据完成，首先获取获取到list对象
                    WithdrawalInfo withdrawalInfo = (WithdrawalInfo) msg.obj;
                    List<WithdrawalInfo.WithdrawalInfoList.WithdrawalInfoModel> withdrawList = withdrawalInfo.data.info;

                    //总页数小于请求的页码，就说明没有数据
                    if (withdrawalInfo.data.pagecount >= pageNo) {

                        withdrawals.addAll(withdrawList);

                        //加载完成以后转换list对象，接着获取到simpleAdapter
                        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                        // Rows are rebuilt for the whole accumulated list, not only the new page,
                        // because a fresh adapter replaces the old one each time.
                        for (int i = 0; i < withdrawals.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("remark", withdrawals.get(i).getRemark());
                            map.put("addTime", DateUtils.toYmd(withdrawals.get(i).getAddTime()));
                            // Status 2 shows success, 0 shows failure, and any other value shows
                            // in progress.
                            map.put("status", withdrawals.get(i).getStatus() == 2 ? "提现成功" : withdrawals.get(i).getStatus() == 0 ? "提现失败" : "提现中");

                            data.add(map);
                        }

                        //创建simpleAdapter，接着加载列表
                        SimpleAdapter adapter = new SimpleAdapter(UserWithdrawListActivity.this, data,
                                R.layout.item_mywithdrawal,
                                new String[]{"remark", "addTime", "status"},
                                new int[]{R.id.tv_withdrawal_msg, R.id.tv_withdrawal_date, R.id.tv_withdrawal_status});

                        //设置适配器
                        listView.setAdapter(adapter);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "暂无数据");
                    }

                    // Messages with what 0 or -1 fall through the switch and are ignored.
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    UserWithdrawListActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_withdrawal_list);

        appContext = (AppContext) getApplication();
        if (!appContext.loggedIn) {
            Intent intent = new Intent();
            intent.setClass(UserWithdrawListActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
        backLayout.setOnClickListener(backClickListener);//返回上一层事件

        listView = (MyListView) findViewById(R.id.news_listview);
        pageNo = 1;
        pageSize = 6;
        userInfo = appContext.loadUserInfo();

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
        refreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageNo and clearing the list before the request keeps the refreshed
                // page from being appended to old rows.
                pageNo = 1;
                withdrawals.clear();
                loadWithdrawals(userInfo.getUserId(), pageNo, pageSize);
                // Called right after the thread starts, so the header closes before the data
                // arrives.
                refreshView.onHeaderRefreshComplete();
            }
        };
        refreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request so the handler checks the new page against
                // pagecount.
                pageNo++;
                loadWithdrawals(userInfo.getUserId(), pageNo, pageSize);
                refreshView.onFooterRefreshComplete();
            }
        };

        loadWithdrawals(userInfo.getUserId(), pageNo, pageSize);
    }

    /**
     * The parameters shadow the fields of the same names, so the thread uses the values passed at
     * call time even if the fields change later.
     */
    private void loadWithdrawals(final String userId, final int pageNo, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    WithdrawalInfo info = ApiRequests.getWithdrawalInfoList(appContext, userId, pageNo, pageSize);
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
