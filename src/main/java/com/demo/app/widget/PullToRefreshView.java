/*
 * Wraps one scrollable content child, a ListView or ScrollView, between a loading header and
 * footer that negative padding keeps outside the visible area. The touch handlers take over a
 * vertical drag only when the content is at its top or bottom. They then scroll this whole view by
 * half the finger's travel and switch the header or footer state from 0 to 1 once that offset
 * passes the loading height. On release the view either springs back to 0, or parks at minus or
 * plus the loading height, sets the state to 2 and calls the listener. The host then calls the
 * matching complete method to scroll back. A Scroller stepped from computeScroll animates both
 * moves.
 */
package com.demo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.sjin.sign.demo.R;

/**
 * 下拉刷新控件
 */
public class PullToRefreshView extends RelativeLayout {
    /**
     * Created in init only when the mode enables them: headerLayout for modes 1 and 3,
     * footerLayout for modes 2 and 3.
     */
    private LoadingLayout headerLayout, footerLayout;
    /**
     * Drives the 400 ms spring-back and park animations; while it runs, onInterceptTouchEvent
     * takes no events.
     */
    private Scroller scroller;
    private Context context;

    /**
     * A release past the threshold starts a refresh only if the matching listener is set;
     * otherwise the view springs back to 0.
     */
    public HeaderRefreshListener headerListener;
    public FooterRefreshListener footerListener;

    // 刷新模式 1为下拉，2为上拉，3为上拉和下拉
    private int loadingHeight, mode = 3;

    /**
     * When false, both touch methods return false at once, so the content gets every event.
     */
    private boolean enabled = true;

    // 拖动方向 0为拖动已显示的头或尾，1为下拉，2为上拉
    private int pullDirection;
    // 是否正在拖动
    private boolean pulling = false;
    // 状态， 拉动时的状态 0初始状态, 1放松状态,2 正在刷新状态
    private int headerState = 0, footerState = 0;
    // 内容视图在子视图中的索引
    private int contentIndex = 1;
    // 为true时，刷新过程中拦截触摸事件
    private boolean keepOpen = false;
    /**
     * Minimum vertical travel, in pixels, before a move can start a pull.
     */
    private int touchSlop;
    private int headerColor = -1, headerArrowId = -1, footerProgressColor = -1, footerArrowId = -1,
            footerColor = -1, headerProgressId = -1;


    // 刷新状态下松手后置为1，刷新开始或结束时归0
    private int headerLocked = 0, footerLocked = 0;
    // 用来计算滑动距离
    private float lastY, startY, startX;
    // 滑动监听
    private ScrollListener scrollListener;

    public PullToRefreshView(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // readAttributes reads through this.context, so this.context is set first; the mode read
        // there decides which loading views are built below.
        this.context = context;
        readAttributes(attrs);
        String pullDownLabel = context.getString(R.string.pull_to_refresh_pull_down_label);
        String refreshingDownLabel = context.getString(R.string.pull_to_refresh_refreshing_down_label);
        String releaseDownLabel = context.getString(R.string.pull_to_refresh_release_down_label);
        String pullUpLabel = context.getString(R.string.pull_to_refresh_pull_up_label);
        String refreshingUpLabel = context.getString(R.string.pull_to_refresh_refreshing_up_label);
        String releaseUpLabel = context.getString(R.string.pull_to_refresh_release_up_label);
        // The header is inserted at index 0 and the footer is appended before any XML children
        // arrive. The content therefore lands at index 1 in modes 1 and 2 and at index 2 in mode
        // 3, which matches contentIndex below.
        if (mode == 1 || mode == 3) {
            headerLayout = new LoadingLayout(context, 1, true, releaseDownLabel, pullDownLabel, refreshingDownLabel);
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The header is measured at once because loadingHeight is needed for the padding
            // before any layout pass.
            measureChild(headerLayout);
            loadingHeight = headerLayout.getMeasuredHeight();
        }
        if (mode == 2 || mode == 3) {
            footerLayout = new LoadingLayout(context, 2, false, releaseUpLabel, pullUpLabel, refreshingUpLabel);
            LayoutParams lp;
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(footerLayout, lp);
            measureChild(footerLayout);
            // In mode 3 this replaces the header's height, so one value serves both.
            loadingHeight = footerLayout.getMeasuredHeight();
        }
        // Negative padding equal to loadingHeight moves the header above and the footer below the
        // visible area, and onLayout gives the content matching margins. For example, with
        // loadingHeight 120 in mode 3 the content's top sits at -120 + 120 = 0.
        switch (mode) {
            case 2: // 仅有上拉刷新
                contentIndex = 1;
                setPadding(0, 0, 0, -loadingHeight);
                break;
            case 3: // 有上拉和下拉刷新
                contentIndex = 2;
                setPadding(0, -loadingHeight, 0, -loadingHeight);
                break;
            default: /// 有下拉刷新
                contentIndex = 1;
                setPadding(0, -loadingHeight, 0, 0);
                break;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // Only attributes that carry a value are iterated, so any field not named keeps its
        // initial value; mode stays 3 when ptrMode is absent.
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshViewAttr);
        if (a.getIndexCount() > 0) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                // ptrStyle refers to a style resource whose values are read with the same
                // styleable. Attributes met later in the loop override them.
                if (attr == R.styleable.PullToRefreshViewAttr_ptrStyle) { // 引用的刷新样式
                    int id = a.getResourceId(attr, 0);
                    TypedArray styleArray = this.context.obtainStyledAttributes(id, R.styleable.PullToRefreshViewAttr);
                    int styleCount = styleArray.getIndexCount();
                    for (int j = 0; j < styleCount; j++) {
                        int styleAttr = styleArray.getIndex(j);
                        switch (styleAttr) {
                            case R.styleable.PullToRefreshViewAttr_ptrMode:
                                mode = styleArray.getInt(styleAttr, 1);
                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrHeaderArrow:
                                headerArrowId = styleArray.getResourceId(styleAttr, 0);
                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrHeaderColor:
                                headerColor = styleArray.getColor(
                                        styleAttr, getResources().getColor(R.color.white));
                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrFooterColor:
                                footerColor = styleArray.getColor(
                                        styleAttr, getResources().getColor(R.color.white));
                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrFooterArrow:
                                footerArrowId = styleArray.getResourceId(styleAttr, 0);

                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrHeaderProgress:
                                headerProgressId = styleArray.getResourceId(styleAttr, 0);
                                break;
                            case R.styleable.PullToRefreshViewAttr_ptrFooterProgressColor:
                                footerProgressColor = styleArray.getColor(
                                        styleAttr, getResources().getColor(R.color.white));
                                break;
                            default:
                                break;
                        }
                    }
                    styleArray.recycle();

                } else if (R.styleable.PullToRefreshViewAttr_ptrHeaderColor == attr) {
                    headerColor = a.getColor(attr, getResources().getColor(R.color.white));
                } else if (R.styleable.PullToRefreshViewAttr_ptrHeaderArrow == attr) {
                    headerArrowId = a.getResourceId(attr, 0);
                } else if (R.styleable.PullToRefreshViewAttr_ptrFooterProgressColor == attr) {
                    footerProgressColor = a.getColor(attr, getResources().getColor(R.color.white));
                } else if (R.styleable.PullToRefreshViewAttr_ptrFooterArrow == attr) {
                    footerArrowId = a.getResourceId(attr, 0);
                } else if (R.styleable.PullToRefreshViewAttr_ptrFooterColor == attr) {
                    footerColor = a.getColor(attr, getResources().getColor(R.color.white));
                } else if (R.styleable.PullToRefreshViewAttr_ptrHeaderProgress == attr) {
                    headerProgressId = a.getResourceId(attr, 0);
                } else if (R.styleable.PullToRefreshViewAttr_ptrMode == attr) {
                    mode = a.getInt(attr, 1);
                }

            }
        }
        // The array must not be read after recycle.
        a.recycle();
    }

    @Override
    protected void onLayout(
            boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after the parent has placed the children. The content must be the child at
        // contentIndex and hold RelativeLayout params, because the cast on this line depends on
        // it.
        LayoutParams content = (LayoutParams) getChildAt(contentIndex).getLayoutParams();
        // The old margins are kept to tell whether this pass changed them, which avoids a layout
        // loop.
        int top = content.topMargin, bottom = content.bottomMargin;
        switch (mode) {
            case 2: // 仅有底部刷新
                content.setMargins(0, 0, 0, loadingHeight);
                break;
            case 3: // 有底部和顶部刷新
                content.setMargins(0, loadingHeight, 0, loadingHeight);
                break;
            default: // 仅有顶部刷新
                content.setMargins(0, loadingHeight, 0, 0);
                break;
        }
        // Margins take effect when the children are measured, so new ones ask for another pass.
        if (content.topMargin != top || content.bottomMargin != bottom) {
            getChildAt(contentIndex).requestLayout();
        }
    }

    // 预先测量子视图以获得其高度
    private static void measureChild(View child) {
        // Without params, full width and wrap-content height are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width is resolved against a parent size of 0 because the real width is not known during
        // construction.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match heights get an unbounded
        // spec, so the child reports its natural height.
        if (lpHeight > 0)
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        else
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public final boolean onInterceptTouchEvent(
            MotionEvent ev) {
        // No new drag starts while a spring-back or park animation is still running.
        if (!this.scroller.isFinished()) return false;
        if (!this.enabled) return false;
        // With keepOpen set, every event is taken while a refresh is showing, so the content
        // cannot be touched.
        if (isFooterShowing() && keepOpen || isHeaderShowing() && keepOpen) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The gesture has ended; clearing pulling lets the next gesture start fresh.
                this.pulling = false;
                return false;
        }

        // 已在拖动中，继续拦截后续事件
        if (ev.getAction() != MotionEvent.ACTION_DOWN && this.pulling) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are recorded only when the content is at an edge. startX and startY
                // stay the reference for the whole gesture, while lastY moves.
                if (canPull()) {
                    this.lastY = ev.getY();
                    this.startY = this.lastY;
                    this.startX = ev.getX();
                    this.pulling = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    float y = ev.getY();
                    float deltaY = y - this.lastY;
                    float absDy = Math.abs(deltaY);
                    float deltaX = Math.abs(ev.getX() - this.startX);
                    // The move must exceed touchSlop vertically and be larger than the sideways
                    // drift from startX. For example, with a slop of 16, a move of 30 px down and
                    // 10 px sideways qualifies, but 30 px down and 40 px sideways does not.
                    if (absDy > this.touchSlop && absDy > deltaX) {
                        // 如果是下拉刷新类型并正在下拉中，或显示了"正在刷新"的布局，则继续产生新的下拉
                        if (((this.mode == 1) || (this.mode == 3)) && (deltaY >= 0.0001f) && (isChildAtTop()) && (getScrollY() == 0)) {
                            this.lastY = y;
                            this.pulling = true;
                            this.pullDirection = 1;
                        } else if (((this.mode == 2) || (this.mode == 3)) && (deltaY <= 0.0001f) && (isChildAtBottom()) && (getScrollY() == 0)) {
                            this.lastY = y;
                            this.pulling = true;
                            this.pullDirection = 2;
                        } else if (((isHeaderShowing()) && (getScrollY() < 0)) || ((isFooterShowing()) && (getScrollY() > 0))) {
                            this.lastY = y;
                            this.pulling = true;
                            this.pullDirection = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes this event and the later ones away from the content, and they then
        // reach onTouchEvent.
        return this.pulling;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) return false;
        // While the header is refreshing and keepOpen is set, events are consumed without moving
        // anything.
        if (isHeaderShowing() && keepOpen)
            return true;
        // A down event that touches a screen edge is declined, so the rest of that gesture does
        // not come here.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event when the content is at an edge makes this view the
                // target for the rest of the gesture, for the case where no child consumed it.
                if (canPull()) {
                    this.lastY = ev.getY();
                    this.startY = this.lastY;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.pulling) {
                    this.pulling = false;
                    // A release while a refresh is showing locks that side. Later drags then use
                    // the plain scrollTo below instead of an offset from the parked position.
                    if ((isHeaderShowing()) && (headerLocked == 0))
                        headerLocked = 1;
                    if ((isFooterShowing()) && (footerLocked == 0))
                        footerLocked = 1;

                    switch (this.pullDirection) {
                        case 0: // 上拉或下拉，使用头和尾中显示的那个
                            // Releasing a dragged parked header or footer always ends at scroll 0
                            // here, and its state does not change.
                            animateScrollTo(0);
                            break;
                        case 1: // 下拉刷新
                            // A refresh starts only when the drag passed the threshold (state 1)
                            // and a listener is set. The view then parks at -loadingHeight so the
                            // header stays fully visible.
                            if (this.headerState == 1 && this.headerListener != null) {
                                // 放开但要锁定，等刷新完成后发消息给解锁
                                this.headerState = 2;
                                this.headerLocked = 0;
                                // 刷新，和停回到刷新状态的位置
                                if (headerLayout != null) {
                                    headerLayout.showRefreshingState();
                                }
                                animateScrollTo(-loadingHeight);
                                this.headerListener.onRefresh();
                            } else {
                                // 反弹，未达到刷新标准
                                animateScrollTo(0);
                            }
                            break;
                        case 2: // 上拉刷新
                            // Mirrors the header case: the view parks at +loadingHeight so the
                            // footer stays visible, then asks for more data.
                            if (this.footerState == 1 && this.footerListener != null) {
                                this.footerState = 2;
                                this.footerLocked = 0;
                                // 头位于刷新界面
                                if (this.footerLayout != null) {
                                    this.footerLayout.showRefreshingState();
                                }
                                animateScrollTo(loadingHeight);
                                this.footerListener.onLoadMore();
                            } else {// 反弹，未达到刷新标准
                                animateScrollTo(0);
                            }
                            break;
                    }
                    // The release is consumed whenever a pull was in progress.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pulling) {
                    // scrollY is half the finger travel since the gesture's start, so the view
                    // moves slower than the finger. For example, a finger 240 px below startY
                    // gives -120.
                    this.lastY = ev.getY();
                    getScrollY();
                    int scrollY;
                    switch (this.pullDirection) {

                        case 0: // 拖动已显示的头或尾
                            // Not clamped, so a parked header or footer can be pushed either way.
                            scrollY = Math.round((this.startY - this.lastY) / 2.0F);
                            if ((getScrollY() > 0) && (this.scrollListener != null)) {
                            }
                            break;
                        case 2: // 上拉刷新
                            // Only upward travel counts for a footer pull; a finger back below the
                            // start clamps to 0.
                            scrollY = Math.round(Math.max(this.startY - this.lastY, 0.0F) / 2.0F);
                            if (this.scrollListener != null) {
                            }
                            break;
                        default: // 下拉刷新
                            // Only downward travel counts for a header pull, so scrollY is 0 or
                            // negative.
                            scrollY = Math.round(Math.min(this.startY - this.lastY, 0.0F) / 2.0F);
                            break;
                    }
                    // While the header is refreshing and not locked, the drag is added to the
                    // parked offset -loadingHeight. For example, with loadingHeight 100, scrollY
                    // 40 gives scrollTo(-60). scrollY 130 would pass 0, so this view stops at 0
                    // and the content scrolls to 30 instead.
                    if (isHeaderShowing() && (headerLocked == 0)) {
                        //将 (-loadingHeight+scrollY) 加到headerLayout里去判断
                        if (-loadingHeight + scrollY < 0) {
                            scrollTo(0, -loadingHeight + scrollY);
                        } else {
                            scrollTo(0, 0);
                            // 控制内部子view跟随滚动，这里可不采用这种方式
                            if (((ViewGroup) getChildAt(this.contentIndex)).getChildAt(0) != null && ((ViewGroup) getChildAt(this.contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                                getChildAt(this.contentIndex).scrollTo(0, scrollY - loadingHeight);
                            }
                        }
                    } else if (isFooterShowing() && footerLocked == 0) {

                        // Footer counterpart: the offset starts from +loadingHeight, and past 0
                        // the content is scrolled back from its bottom-most position. For example,
                        // with a child 1000 tall in a content view 600 tall, loadingHeight 100 and
                        // scrollY -130, the content scrolls to -130 + 100 + 400 = 370.
                        if (loadingHeight + scrollY > 0) {
                            scrollTo(0, loadingHeight + scrollY);
                        } else {
                            scrollTo(0, 0);
                            if (((ViewGroup) getChildAt(this.contentIndex)).getChildAt(0) != null && ((ViewGroup) getChildAt(this.contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                                getChildAt(this.contentIndex).scrollTo(0, scrollY + loadingHeight +  ((ViewGroup) getChildAt(this.contentIndex)).getChildAt(0).getHeight() - getChildAt(contentIndex).getHeight());
                            }
                        }


                    } else {
                        // With no parked side to offset from, the drag maps straight to this
                        // view's scroll.
                        scrollTo(0, scrollY);
                    }

                    // Crossing loadingHeight flips the state between 0 (pull) and 1 (release), and
                    // the label changes only on a flip. For example, with loadingHeight 100,
                    // scrollY -101 switches the header to 1, and coming back to -100 returns it to
                    // 0.
                    if (scrollY != 0) {
                        switch (this.pullDirection) {
                            case 1: // 下拉刷新
                                if ((this.headerState == 0) && (this.loadingHeight < Math.abs(scrollY))) {
                                    this.headerState = 1;
                                    this.headerLayout.showReleaseState();
                                } else if ((this.headerState == 1) && (this.loadingHeight >= Math.abs(scrollY))) {
                                    this.headerState = 0;
                                    this.headerLayout.showPullBackState();
                                }
                                break;
                            case 2: // 上拉刷新
                                if ((this.footerState == 0) && (this.loadingHeight < Math.abs(scrollY))) {
                                    this.footerState = 1;
                                    this.footerLayout.showReleaseState();
                                } else if ((this.footerState == 1) && (this.loadingHeight >= Math.abs(scrollY))) {
                                    this.footerState = 0;
                                    this.footerLayout.showPullBackState();
                                }
                                break;
                        }
                    }
                    // Every move during a pull is consumed.
                    return true;
                }
                break;
        }
        return false;
    }


    /**
     * Checks only the content edge that the mode allows; a mode other than 1, 2 or 3 never allows
     * a pull.
     */
    private boolean canPull() {
        boolean b = false;
        switch (this.mode) {
            case 1: // 仅仅向下拉动, 需要判断内部视图是否在最顶部
                b = isChildAtTop();
                break;
            case 2: // 仅仅可以向上拉, 需要判断内部视图是否在最底部
                b = isChildAtBottom();
                break;
            case 3: // 可以向下拉或向上拉
                b = (isChildAtBottom()) || (isChildAtTop());
                break;
        }
        return b;

    }

    private boolean isChildAtTop() {
        // With one child or fewer there is no content yet. Only ListView and ScrollView are
        // recognized, and any other content type counts as not at the top.
        if (getChildCount() > 1) {
            View childView = getChildAt(this.contentIndex);
            if ((childView instanceof ListView)) {
                return isListViewAtTop((ListView) childView);
            }
            if ((childView instanceof ScrollView)) {
                return isScrollViewAtTop((ScrollView) childView);
            }
        }
        return false;
    }

    private boolean isListViewAtTop(ListView view) {
        Adapter adapter = view.getAdapter();
        // An empty list or one without an adapter counts as being at both edges, so either pull
        // can start.
        if ((adapter == null) || (adapter.isEmpty())) {
            return true;
        }
        // The list is at the top when row 0 is shown and its top is at or below the list's getTop
        // value.
        if (view.getFirstVisiblePosition() == 0) {
            View childView = view.getChildAt(0);
            if (childView != null) {
                return childView.getTop() >= view.getTop();
            }
        }
        return false;
    }

    /**
     * 判断ScrollView是否滑动到底部
     */
    private boolean isScrollViewAtBottom(ScrollView view) {
        // Example: a ScrollView 600 tall over a child 1000 tall is at the bottom once scrollY
        // reaches 400. The ScrollView must have a child at index 0.
        int scrollY = view.getScrollY();
        int viewHeight = view.getHeight();
        int childHeight = view.getChildAt(0).getHeight();
        return viewHeight + scrollY - childHeight >= 0;
    }

    /**
     * 判断ScrollView是否滑动到顶部
     */
    private boolean isScrollViewAtTop(ScrollView view) {
        return view.getScrollY() == 0;
    }

    private boolean isChildAtBottom() {
        // Uses the same child checks as isChildAtTop, but for the bottom edge.
        if (getChildCount() > 1) {
            View childView = getChildAt(this.contentIndex);
            if ((childView instanceof ListView)) {
                return isListViewAtBottom((ListView) childView);
            }
            if ((childView instanceof ScrollView)) {
                return isScrollViewAtBottom((ScrollView) childView);
            }
        }
        return false;
    }

    private boolean isListViewAtBottom(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if ((adapter == null) || (adapter.isEmpty())) {
            return true;
        }
        // The next-to-last item being the last visible one also qualifies. For example, with 20
        // items, last visible positions 18 and 19 both pass, and that visible row's bottom must
        // then be at or above the list's getBottom value.
        int lastIndex = listView.getCount() - 1;
        int lastVisible = listView.getLastVisiblePosition();
        if (lastVisible >= lastIndex - 1) {
            // Converts the adapter position to an index among the child views currently attached.
            int childIndex = lastVisible - listView.getFirstVisiblePosition();
            View childView = listView.getChildAt(childIndex);
            if (childView != null) {
                return childView.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    private boolean isHeaderShowing() {
        // True only while refreshing; state 3 is accepted as well.
        return (this.headerState == 2) || (this.headerState == 3);
    }

    private boolean isFooterShowing() {
        return (this.footerState == 2) || (this.footerState == 3);
    }

    /**
     * The host calls this once the work started by onRefresh is done, to hide the header again.
     */
    public final void onHeaderRefreshComplete() {
        // The reset happens only if a pull or refresh happened, but the lock is cleared in every
        // case.
        if (this.headerState != 0) {
            this.headerState = 0;
            this.pulling = false;
            if (this.headerLayout != null) {
                this.headerLayout.showPullState();
            }
            animateScrollTo(0);
        }
        this.headerLocked = 0;
    }

    /**
     * Footer counterpart, called once the work started by onLoadMore is done.
     */
    public final void onFooterRefreshComplete() {
        if (this.footerState != 0) {
            this.footerState = 0;
            this.pulling = false;
            if (this.footerLayout != null) {
                this.footerLayout.showPullState();
            }
            animateScrollTo(0);
        }
        this.footerLocked = 0;
    }

    // 平滑滚动到指定位置
    private void animateScrollTo(int targetY) {
        // Starts a 400 ms scroll from the current offset by the difference to targetY; for
        // example, from -100 to 0 the delta is 100. invalidate leads to computeScroll, which steps
        // the animation.
        this.scroller.startScroll(0, getScrollY(), 0, -(getScrollY() - targetY), 400);
        invalidate();
    }

    // 推进平滑滚动
    @Override
    public void computeScroll() {
        // Returns once the scroller has finished, which ends the chain of frames.
        if (!this.scroller.computeScrollOffset()) {
            return;
        }
        scrollTo(0, this.scroller.getCurrY());
        if (this.scrollListener != null) {
            this.scroller.getCurrY();
        }
        // Asks for another frame, so computeScroll runs again until the animation completes.
        postInvalidate();
    }


    /**
     * Called on release after a header pull past the threshold; the header stays parked until
     * onHeaderRefreshComplete.
     */
    public interface HeaderRefreshListener {
        void onRefresh();
    }

    /**
     * Footer counterpart, paired with onFooterRefreshComplete.
     */
    public interface FooterRefreshListener {
        void onLoadMore();
    }

    public interface ScrollListener {
    }
}
