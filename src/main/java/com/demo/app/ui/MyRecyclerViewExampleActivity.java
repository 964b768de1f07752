/*
 * Lists one user's posts, named by the "userName" extra, in a RecyclerView with pull-to-refresh
 * and load-more through RefreshLayout. Pages of 5 are fetched on background threads and posted to
 * handler. The handler replaces the shared communities list for page 1 and appends for later
 * pages, and the adapter holds the same list object, so notifyDataSetChanged shows the changes.
 * currentPage and totalPages decide whether load-more fires.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.CommunityAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.CommunityInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.widget.RefreshLayout;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个用户的动态（extras "userName"、"userImg"），头部显示该用户
 */
public class MyRecyclerViewExampleActivity extends Activity {

    private AppContext appContext;
    private CommunityAdapter adapter;
    private UserInfo.UserInfoModel userInfo;
    private String userName;
    private List<CommunityInfo.CommunityInfoList.CommunityModel> communities = new ArrayList<CommunityInfo.CommunityInfoList.CommunityModel>();
    private int currentPage;
    private int pageSize;
    /**
     * Starts large so load-more is allowed before the first response sets the real page count.
     */
    private int totalPages = 99999999;
    private LinearLayout commentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recycler_view_example);
        appContext = (AppContext) getApplication();
        userInfo = appContext.loadUserInfo();
        // Reads the extras: "userName" says whose posts are loaded, and "userImg" goes to the
        // adapter.
        Bundle bundle = getIntent().getExtras();
        userName = bundle.getString("userName");
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commentView = (LinearLayout) findViewById(R.id.ll_my_comment);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_community);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommunityAdapter(this, commentView, userInfo, userName, bundle.getString("userImg"));
        // The adapter shares this list object, so edits made by the handler to communities are
        // what it displays.
        adapter.communities = communities;
        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.srl_my_community);
        refreshLayout.useListView = false;
        refreshLayout.refreshListener = new RefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadCommunities(currentPage, pageSize);
            }
        };
        refreshLayout.loadListener = new RefreshLayout.LoadListener() {
            @Override
            public void onScrollStateChange() {
                // Hides the comment panel whenever the scroll state changes.
                commentView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadMore() {
                // 没有更多页时不再请求
                if (totalPages > currentPage) {
                    currentPage++;
                    loadCommunities(currentPage, pageSize);
                }
            }
        };

        // pageSize must be set before the first load, because refresh and load-more reuse it.
        currentPage = 1;
        pageSize = 5;
        loadCommunities(currentPage, pageSize);
    }

    private void loadCommunities(final int page, final int size) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    CommunityInfo communityInfo = ApiRequests.getUserCommunityList(appContext, userName, page, size);
                    msg.what = communityInfo.getCode() == 10000 ? 1 : 0;
                    msg.obj = communityInfo;
                    // arg1 carries the requested page, so the handler knows whether to replace or
                    // append even if currentPage has changed since.
                    msg.arg1 = page;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 (code not 10000) has no case, so such responses change nothing and show no
            // message.
            switch (msg.what) {
                case 1:
                    CommunityInfo communityInfo = (CommunityInfo) msg.obj;
                    // The server's page count replaces the large starting value.
                    totalPages = communityInfo.data.pagecount;
                    // Page 1 means a first load or a refresh, so old items are discarded before
                    // the new ones are added.
                    if (msg.arg1 == 1) {
                        communities.clear();
                    }
                    communities.addAll(communityInfo.data.info);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(MyRecyclerViewExampleActivity.this);
                    break;
            }
        }
    };
}
