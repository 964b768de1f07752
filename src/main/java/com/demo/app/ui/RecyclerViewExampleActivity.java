/*
 * Fragment that shows a paged community feed in a vertical RecyclerView filled by loadCommunities.
 * A worker thread requests one page for the logged-in user. A main-thread Handler then adds that
 * page's items to the communities list that CommunityAdapter2 also holds, or replaces the list
 * when page 1 was requested. Pull-to-refresh reloads page 1, and load-more requests the next page
 * while it stays within totalPages. A local "refresh" broadcast, registered in onActivityCreated
 * and unregistered in onDestroyView, reloads the current page. Without a network, onCreateView
 * returns the bare layout and skips every other setup step.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.CommunityAdapter2;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.CommunityInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.BroadcastHelper;
import com.demo.app.common.CartReceiver;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.RefreshLayout;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewExampleActivity extends Fragment {

	private RecyclerView recyclerView;

	private RecyclerView.LayoutManager layoutManager;

	private CommunityAdapter2 adapter;

	private UserInfo.UserInfoModel userInfo;

	private AppContext appContext;

	private List<Object> items = new ArrayList<Object>();

	private List<CommunityInfo.CommunityInfoList.CommunityModel> communities = new ArrayList<CommunityInfo.CommunityInfoList.CommunityModel>();

	/**
	 * Page number last requested. It is static, so every instance of this fragment shares it and
	 * it keeps its value beyond any one instance.
	 */
	static int currentPage;

	static int pageSize;

	/**
	 * Page count reported by the last successful response. The large starting value lets load-more
	 * go ahead before any response has arrived.
	 */
	static int totalPages = 99999999;
	private RefreshLayout refreshLayout;
	private boolean loading = false;
	private ImageView publishButton;
	LinearLayout commentView;
	private View rootView;
	private CartReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_recycler_view_example, null);

		appContext = (AppContext) getActivity().getApplication();
		// Returning here leaves adapter, refreshLayout and refreshReceiver unset, and
		// onActivityCreated tests adapter for exactly this case.
		if (!appContext.isNetworkAvailable()) {
			ToastUtils.showToast(getActivity(),"当前网络信号差，请确认是否链接网络！");
			return rootView;
		}
		currentPage = 1;
		pageSize = 5;
		userInfo = appContext.loadUserInfo();
		// The request starts before the adapter exists. This works because the result comes back
		// through a Handler on the main thread, which cannot run until onCreateView has returned
		// and adapter is assigned.
		loadCommunities(currentPage, pageSize);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

		commentView = (LinearLayout) rootView.findViewById(R.id.comment_view);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new CommunityAdapter2(getActivity(), commentView, userInfo);
		// The adapter holds the same list object that loadCommunities fills, so later changes need
		// only a notify call.
		adapter.communities = communities;
		recyclerView.setAdapter(adapter);

		publishButton = (ImageView) rootView.findViewById(R.id.iv_detail_pub);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
				startActivity(intent);
			}
		});

		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.main_srl);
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
				// Any scroll of the list hides the comment input row.
				commentView.setVisibility(View.GONE);
			}

			@Override
			public void onLoadMore() {
				// Example: with pagecount 3, pages 2 and 3 are requested. At page 4 no request is
				// sent, but currentPage stays incremented.
				currentPage++;

				if (totalPages >= currentPage) {
					loadCommunities(currentPage, pageSize);
				}
			}
		};

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a network onCreateView returned the bare view: there is no list to refresh.
		if (adapter == null) {
			return;
		}

		Activity activity = getActivity();
		BroadcastHelper.DataCallback callback = new BroadcastHelper.DataCallback() {

			@Override
			public void onDataReceived() {
				loadCommunities(currentPage, pageSize);
			}
		};

		// Pairs with the "refresh" broadcast that SelectPhotoActivity sends after publishing. The
		// callback reloads currentPage: page 1 replaces the list, and any later page is appended
		// again.
		refreshReceiver = BroadcastHelper.registerCartBroadcastReceiver(activity, "refresh", callback);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
	}

	/**
	 * Fetches one page off the main thread and merges it into communities. The page value is
	 * captured, so the page-1 check uses the page that was requested even if currentPage changes
	 * in the meantime.
	 */
	final void loadCommunities(final int page, final int size) {
		// Created here on the main thread, so handleMessage runs there too. Only what 1 changes
		// the list; results with what 0 or -1 are dropped.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						CommunityInfo communityInfo = (CommunityInfo) msg.obj;
						List<CommunityInfo.CommunityInfoList.CommunityModel> communityModelList = communityInfo.data.info;
						totalPages = communityInfo.data.pagecount;
						// A fresh first page replaces the list instead of adding to it.
						if (page == 1) {
							communities.clear();
						}

						communities.addAll(communityModelList);

						adapter.communities = communities;
						adapter.notifyDataSetChanged();
						break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					CommunityInfo communityInfo = ApiRequests.getCommunityList(
							appContext, page, size, userInfo.getUserName());
					// 10000 is the only code treated as success. Other codes give what 0, and
					// exceptions give what -1.
					if (communityInfo.getCode() == 10000) {
						msg.what = 1;// 成功
						msg.obj = communityInfo;
					} else {
						msg.what = 0;
						msg.obj = communityInfo;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
}
