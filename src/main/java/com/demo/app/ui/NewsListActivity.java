/*
 * News list with pull-down refresh and pull-up load-more through PullToRefreshView. Each load runs
 * on a background thread that posts what 1, 0 or -1 to handler. Page 1 replaces the shared
 * articles list, later pages append, and a page beyond the server's page count rolls pageNo back.
 * Tapping an item opens WebActivity with the article's content, title and id.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.NewsAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.ArticleInfo;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.PullToRefreshView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻公告列表，下拉刷新、上拉加载更多
 */
public class NewsListActivity extends Activity {

    private AppContext appContext;
    private ListView listView;
    private NewsAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * NewsAdapter gets this same list object, so changes here show after notifyDataSetChanged.
     */
    private List<ArticleInfo.ArticleInfoList.ArticleInfoModel> articles = new ArrayList<ArticleInfo.ArticleInfoList.ArticleInfoModel>();
    private int pageNo;
    private int pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        appContext = (AppContext) getApplication();
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_news_list);
        adapter = new NewsAdapter(this, articles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(NewsListActivity.this, WebActivity.class);
                // The article content goes under the "url" key, and "isClose" is always "0".
                bundle.putString("url", articles.get(position).getContent());
                bundle.putString("name", articles.get(position).getTitle());
                bundle.putString("aid", articles.get(position).getId());
                bundle.putString("isClose", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        pageNo = 1;
        pageSize = 10;

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view_news);
        refreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadArticles(pageNo, pageSize);
                // Marked complete as soon as the request starts, not when its data arrives.
                refreshView.onHeaderRefreshComplete();
            }
        };
        refreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onLoadMore() {
                // pageNo advances before the request; the handler undoes this if the page is past
                // the last one.
                pageNo++;
                loadArticles(pageNo, pageSize);
                refreshView.onFooterRefreshComplete();
            }
        };
        loadArticles(pageNo, pageSize);
    }

    /**
     * The requested page is not sent back in the message, so the handler compares against the
     * pageNo field as it is when the reply arrives.
     */
    private void loadArticles(final int index, final int size) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ArticleInfo info = ApiRequests.getArticleList(appContext, index, size);
                    msg.what = info.getCode() == 10000 ? 1 : 0;
                    msg.obj = info;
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
            switch (msg.what) {
                case 1:
                    ArticleInfo info = (ArticleInfo) msg.obj;
                    // 请求的页码超过总页数，就说明没有更多数据
                    if (info.data.pagecount >= pageNo) {
                        if (pageNo == 1) {
                            articles.clear();
                        }
                        articles.addAll(info.data.article);
                        adapter.notifyDataSetChanged();
                    } else {
                        pageNo--;
                        ToastUtils.showToast(NewsListActivity.this, "暂无数据");
                    }
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(NewsListActivity.this);
                    break;
                default:
                    // Reached for what 0, and shows the server's message; pageNo is not rolled
                    // back on this path.
                    ToastUtils.showToast(NewsListActivity.this, ((ArticleInfo) msg.obj).getMsg());
                    break;
            }
        }
    };
}
