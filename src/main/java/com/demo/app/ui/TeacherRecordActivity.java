/*
 * Shows the current user's service log as one list grouped under time headers, with three
 * evaluation counts above it. Users of type 3 fetch "receive" records, and all others fetch
 * "send". loadRecords requests a page on a worker thread and posts the result to dataHandler.
 * dataHandler appends a header row plus the items of each non-empty group (today, this week,
 * earlier) to the shared records list and rebinds the adapter. Pull-down resets to page 1 and
 * clears the list; pull-up requests the next page and appends to it.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class TeacherRecordActivity extends Activity {

	private ListView recordList;
	private RecordAdapter recordAdapter;
	private AppContext appContext;
	private TextView eval1Text;
	private TextView eval2Text;
	private TextView eval3Text;
	private UserInfo.UserInfoModel userInfo;
	private int pageIndex;
	private int pageSize;
	private String recordType;
	private PullToRefreshView refreshView;

	/**
	 * Backing list for RecordAdapter. dataHandler appends to it and the pull-down listener clears
	 * it, both on the main thread.
	 */
	private List<ServiceLog.ServiceLogList.ServiceLogModel> records = new ArrayList<ServiceLog.ServiceLogList.ServiceLogModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_record);
		appContext = (AppContext) getApplication();
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
		backLayout.setOnClickListener(clickListener);
		
		recordList = (ListView) findViewById(R.id.lv_myrecord);
		recordList.requestDisallowInterceptTouchEvent(true);
		eval1Text = (TextView) findViewById(R.id.tv_eval1);
		eval2Text = (TextView) findViewById(R.id.tv_eval2);
		eval3Text = (TextView) findViewById(R.id.tv_eval3);
		pageIndex = 1;
		pageSize = 100;
		userInfo = appContext.loadUserInfo(); // 读取用户信息
		
		recordType = userInfo.getUserType() == 3 ? "receive" : "send";
		refreshView = (PullToRefreshView) findViewById(R.id.pull_view_main);
		refreshView.headerListener = new PullToRefreshView.HeaderRefreshListener() {

			@Override
			public void onRefresh() {// 下拉刷新

				// Clearing first means the refreshed page replaces the old rows instead of adding
				// to them. Both refresh spinners close right away because loadRecords returns
				// before any data arrives.
				pageIndex = 1; // 重置页号数为1
				records.clear();
				recordAdapter.notifyDataSetChanged();
				loadRecords(userInfo.getUserName(), pageIndex, pageSize, recordType);
				refreshView.onHeaderRefreshComplete();
			}
		};
		refreshView.footerListener = new PullToRefreshView.FooterRefreshListener() {

			// 上拉加载
			@Override
			public void onLoadMore() {
				// Advanced before the request is sent; dataHandler later compares pagecount
				// against this field.
				pageIndex++;
				loadRecords(userInfo.getUserName(), pageIndex, pageSize, recordType);
				refreshView.onFooterRefreshComplete();
			}
		};
		
		loadRecords(userInfo.getUserName(), pageIndex, pageSize, recordType);
		// Binds an adapter to the still-empty list so that onRefresh's notifyDataSetChanged has
		// one to call; each data arrival binds a new adapter.
		updateAdapter();

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_backlist:
				finish();
				break;
			}
		}

	};

	private void updateAdapter() {
		recordAdapter = new RecordAdapter(TeacherRecordActivity.this, records); // 匹配适配器
		recordList.setAdapter(recordAdapter);
	}
	
	final Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ServiceLog responseEntity = (ServiceLog) msg.obj;
				List<ServiceLog.ServiceLogList.ServiceLogModel> today = responseEntity.data.list1;
				List<ServiceLog.ServiceLogList.ServiceLogModel> week = responseEntity.data.list2;
				List<ServiceLog.ServiceLogList.ServiceLogModel> earlier = responseEntity.data.list3;
				eval1Text.setText("差评:" + responseEntity.data.eval1);
				eval2Text.setText("中评:" + responseEntity.data.eval2);
				eval3Text.setText("好评:" + responseEntity.data.eval3);
				// Pages beyond pagecount add nothing and show a toast instead. For example, with
				// pagecount 1, a pull-up to pageIndex 2 shows the toast and leaves the list
				// unchanged.
				if (responseEntity.data.pagecount >= pageIndex) {					
					if (today != null && today.size() > 0) {
						// Header row with timeType "1000" and a group label, inserted just before
						// that group's items.
						ServiceLog.ServiceLogList.ServiceLogModel listItem = new ServiceLog.ServiceLogList.ServiceLogModel();
						listItem.setTimeName("今天");
						listItem.setTimeType("1000");
						records.add(listItem);
						records.addAll(today);
					}
					if (week != null && week.size() > 0) {
						ServiceLog.ServiceLogList.ServiceLogModel listItem = new ServiceLog.ServiceLogList.ServiceLogModel();
						listItem.setTimeName("本周");
						listItem.setTimeType("1000");
						records.add(listItem);
						records.addAll(week);
					}
					if (earlier != null && earlier.size() > 0) {
						ServiceLog.ServiceLogList.ServiceLogModel listItem = new ServiceLog.ServiceLogList.ServiceLogModel();
						listItem.setTimeName("一周以前");
						listItem.setTimeType("1000");
						records.add(listItem);
						records.addAll(earlier);
					}
					
					updateAdapter();
				} else {
					ToastUtils.showToast(getApplicationContext(), "暂无数据");
				}
			} else if (msg.what == -1) {
				((AppException) msg.obj).showErrorToast(TeacherRecordActivity.this);
			} else {
				// Any other response code shows the server's message.
				ToastUtils.showToast(getApplicationContext(), ((ServiceLog) msg.obj).getMsg());
			}

		}
	};

	/**
	 * The parameters shadow the fields, so the thread uses the values passed at call time.
	 */
	private void loadRecords(final String username, final int pageIndex, final int pageSize, final String recordType) {

		new Thread() {
			public void run() {
				Message message = new Message();
				try {					
					ServiceLog response = ApiRequests.getServiceLogList(appContext, username, pageIndex, pageSize, recordType);
					// Code 10000 becomes what 1; any other code becomes what 0 and ends up as a
					// toast.
					if (response.getCode() == 10000) {
						message.what = 1;
						message.obj = response;
					} else {
						message.what = 0;
						message.obj = response;
					}
				} catch (AppException e) {
					e.printStackTrace();
					message.what = -1;
					message.obj = e;
				}
				dataHandler.sendMessage(message);
			};
		}.start();

	}

}
