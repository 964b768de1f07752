/*
 * Extends the swipe refresh layout with a delayed refresh callback and load-more detection. A
 * swipe starts a four-second delayed task that stops the spinner and calls refreshListener. The
 * first layout pass finds the content at child index 1 and attaches a scroll listener that calls
 * loadListener when the bottom is reached. For a ListView, setLoading adds or removes a footer
 * view to mark a running load and to block further requests.
 */
package com.demo.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sjin.sign.demo.R;

public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Refers to this same object.
     */
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private RecyclerView recyclerView;
    private boolean loading = false;
    private View footerView;
    private int touchSlop;
    /**
     * Set while the delayed refresh task is pending, so repeated refresh callbacks schedule only
     * one task.
     */
    private boolean refreshPending = false;
    public RefreshListener refreshListener;
    public LoadListener loadListener;

    /**
     * Decides in onLayout whether the content is looked up as a ListView or a RecyclerView, so it
     * must be set before the first layout.
     */
    public boolean useListView = true;

    public RefreshLayout(Context context) {
        this(context, null);
    }


    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = this;
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // 设置刷新加载必须滚动300个像素
        swipeLayout.setDistanceToTriggerSync(300);
        // 设置背景圆形颜色白色
        swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // 设置圆圈大小
        swipeLayout.setSize(SwipeRefreshLayout.LARGE);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!refreshPending) {
                    refreshPending = true;

                    // 延迟4秒后结束刷新
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                    refreshListener.onRefresh();
                                    refreshPending = false;
                                }
                            }
                            , 4000);
                }
            }
        });
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // footer
        footerView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The content is looked up only once. Child 0 is the spinner view that the swipe refresh
        // layout adds itself, so the content declared in XML is child 1.
        if (useListView) {
            if (listView == null && getChildCount() > 0) {
                View view = getChildAt(1);
                if (view instanceof ListView) {
                    listView = (ListView) view;
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            switch (scrollState) {
                                case SCROLL_STATE_IDLE:

                                    // A load is requested only when scrolling stops with the last
                                    // item visible and no load is still running.
                                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                        if (loadListener != null && !loading) {
                                            if (useListView) {
                                                setLoading(true);
                                            }
                                            loadListener.onLoadMore();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                    Log.d("View", "### 找到listview");
                }
            }
        } else {
            if (recyclerView == null && getChildCount() > 0) {
                View view = getChildAt(1);
                if (view instanceof RecyclerView) {
                    recyclerView = (RecyclerView) view;
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Every state change is reported. onLoadMore follows each time the
                            // list cannot scroll further down, and this branch has no loading
                            // check.
                            if (loadListener != null) {
                                loadListener.onScrollStateChange();
                            }
                            // canScrollVertically(1) is false once the end is reached, and also
                            // for a list too short to scroll.
                            if (!recyclerView.canScrollVertically(1)) {
                                if (loadListener != null) {
                                    if (useListView) {
                                        setLoading(true);
                                    }
                                    loadListener.onLoadMore();
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 加载底部刷新
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            // listView must have been found in onLayout() first. Each call with true adds the
            // footer, so the scroll listener asks for no load while one is running.
            listView.addFooterView(footerView);
        } else {
            // Removal is skipped when the list has no footers at all.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        }
    }


    /**
     * 顶部刷新监听器
     */
    public interface RefreshListener {
        /**
         * Called four seconds after the swipe, once the spinner has stopped.
         */
        void onRefresh();
    }

    /**
     * 加载底部的监听器
     */
    public interface LoadListener {
        /**
         * Called on every RecyclerView scroll state change.
         */
        void onScrollStateChange();

        /**
         * Called when the end of the list is reached; for a ListView the loading footer is already
         * shown by then.
         */
        void onLoadMore();

    }
}
