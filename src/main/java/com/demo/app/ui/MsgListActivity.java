/*
 * Paged list of the user's messages with pull-to-refresh. loadMessages fetches one page on a
 * background thread and posts the outcome to handler, which appends the page to messages and
 * rebuilds adapterData, the rows the SimpleAdapter shows. Pulling the header restarts from page 1,
 * and pulling the footer asks for the next page. messages and adapterData stay in the same order,
 * which ItemClickListener relies on to map a row to its message.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.MessageInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.DateUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.PullToRefreshView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListActivity extends Activity {

    private AppContext appContext;
    private ListView listView;// 信息列表
    private SimpleAdapter adapter;
    /**
     * Package-private so ItemClickListener can read the model at a clicked position.
     */
    List<MessageInfo.MessageInfoList.MessageInfoModel> messages = new ArrayList<MessageInfo.MessageInfoList.MessageInfoModel>();
    /**
     * One map per row, with keys "msg" and "addTime" that match the from-keys given to the
     * SimpleAdapter.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private int pageNo;
    private int pageSize;// 分页大小
    private UserInfo.UserInfoModel userModel;
    private PullToRefreshView refreshView;//刷新类
    /**
     * 加载信息列表
     */
    private void loadMessages(final String userId, final int currentPageIndex, final int pageSize) {

        // Results go back as what=1 for code 10000, what=0 for any other code, or what=-1 with the
        // exception.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    MessageInfo info = ApiRequests.getMessageList(appContext, userId, 0, currentPageIndex, pageSize);
                    if(info.getCode()==10000){
                        msg.what = 1;// 成功
                        msg.obj = info;
                    }else {
                        msg.what = 0;// 没有消息
                        msg.obj = info;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                //发送消息
                handler.sendMessage(msg);
            }
        }.start();

    }
    //处理消息
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        MessageInfo info= (MessageInfo) msg.obj;
                        List<MessageInfo.MessageInfoList.MessageInfoModel> models = info.data.msgs;
                        // A page is accepted only while pageNo does not exceed the server's
                        // pagecount; for example, with pagecount 2, loading page 3 shows "暂无数据"
                        // and leaves the list unchanged.
                        if(info.data.pagecount >= pageNo){
                            if (pageNo == 1) {// 数据第一次加载，加载一次
                                messages.clear();
                            }
                            // 信息列表
                            messages.addAll(models);
                            // Rows are rebuilt from all of messages, not just the new page: after
                            // pages 1 and 2 of six each, adapterData holds 12 rows.
                            adapterData.clear();
                            // 添加数据
                            for (int i = 0; i < messages.size(); i++) {
                                HashMap<String, Object> item = new HashMap<String, Object>();
                                item.put("msg", messages.get(i).getMsg());
                                item.put("addTime", DateUtils.toYmd(messages.get(i)
                                        .getAddTime()));
                                adapterData.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            // A new listener is set after each successful load; it reads messages
                            // at click time, so it always sees the current list.
                            listView.setOnItemClickListener(new ItemClickListener(MsgListActivity.this));
                    }else{
                            ToastUtils.showToast(getApplicationContext(),"暂无数据");
                        }
                        break;
                    case -1:
                        ((AppException) msg.obj).showErrorToast(MsgListActivity.this);
                        break;
                    // Covers what=0, where obj is the MessageInfo whose msg text is shown.
                    default:
                        ToastUtils.showToast(getApplicationContext(), ((MessageInfo) msg.obj).getMsg());
                        break;
                }

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        this.appContext = (AppContext) getApplication();
        listView = (ListView) this.findViewById(R.id.lv_mymsg);
        adapter = new SimpleAdapter(this, // 上下文
                adapterData, // 适配的数据
                R.layout.item_mymsg, // 列表项布局
                new String[]{"msg", "addTime"},// 列表项包含的控件
                new int[]{R.id.tv_msg_msg,R.id.tv_msg_date});// 控件id
        listView.setAdapter(adapter);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.iv_backlist);
        llBack.setOnClickListener(backClickListener);
        // Paging starts at page 1 with six messages per page.
        this.pageNo = 1;// 第一次加载
        this.pageSize = 6;
        //获取用户信息
        this.userModel = this.appContext.loadUserInfo();

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
        //刷新监听事件
        refreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                // Only adapterData is cleared here; messages is cleared when the page-1 result
                // arrives, so the list stays empty until then.
                pageNo = 1;
                adapterData.clear();
                adapter.notifyDataSetChanged();
                // The request runs on its own thread, so the header closes right after it starts,
                // not when the data arrives.
                MsgListActivity.this.loadMessages(userModel.getUserId(), pageNo, pageSize);
                // 刷新数据
                refreshView.onHeaderRefreshComplete();
            }
        };

        //定义加载更多
        refreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onLoadMore() {
                // pageNo advances before the request, and handler compares it with pagecount when
                // the result comes back.
                MsgListActivity.this.pageNo++;
                MsgListActivity.this.loadMessages(userModel.getUserId(), pageNo, pageSize);
                refreshView.onFooterRefreshComplete();
            }
        };
        this.loadMessages(userModel.getUserId(),pageNo, pageSize);
    }

    /**
     * Only a click on iv_backlist closes this screen; any other id is ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    MsgListActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
