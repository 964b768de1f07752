/*
 * Shows a paged, pull-to-refresh list of teacher entries that can be filtered by an area picked
 * from a grid in a side drawer. onCreate sends a logged-out user to LoginActivity. If the network
 * is down it only shows a toast and sets up no views. Otherwise it starts two background requests,
 * for the area list and the first page, whose results come back as Messages to handler on the UI
 * thread. handler builds the drawer grid and adds to the shared teachers list, whose contents
 * TeacherAdapter shows. Refresh, load-more and area clicks all change pageNum or areaId and then
 * call loadTeachers; tapping an entry opens DetailActivity with that entry as a Serializable
 * extra.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.TeacherAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.AreaInfo;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.RefreshLayout;
import com.demo.app.widget.SpacingItemDecoration;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test2Activity extends Activity {
	
	//网格布局
	private GridView drawerGrid;
	//照片列表
	private RecyclerView teacherList;
	//area三角图标按钮
	private ImageView areaMoreView;
	
	//下拉菜单适配器
	private SimpleAdapter areaAdapter;
	//照片列表适配器
	private TeacherAdapter teacherAdapter;
	
	//地区列表
	private List<Map<String, Object>> areaData;

	private ViewPager viewPager = null;
	//自定义下拉菜单
	private DrawerLayout drawerLayout = null;
	//刷新视图
	private RefreshLayout refreshLayout;
	
	/**
	 * Application object: supplies the login flag and the network check, and is passed to every
	 * ApiRequests call.
	 */
	AppContext appContext;
	
	/**
	 * Area filter sent with each page request; it is empty at start and again when the first grid
	 * item ("全部") is picked.
	 */
	String areaId;
	/**
	 * 1-based number of the page last requested; handler reads it to decide whether to clear the
	 * list or drop a late page.
	 */
	int pageNum;
	int pageSize;
	private int teacherType;
	
	/**
	 * The same list instance is handed to TeacherAdapter, so it is only changed in place (clear,
	 * addAll) on the UI thread, followed by notifyDataSetChanged.
	 */
	List<TeacherInfo.TeacherInfoList.TeacherInfoModel> teachers = new ArrayList<TeacherInfo.TeacherInfoList.TeacherInfoModel>();
	
	//标记当前是否在加载数据
	private boolean isLoading = false;
	
	//总页数
	int pageCount = 999999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test2);
		appContext = (AppContext) getApplication();
		// A user who is not logged in is sent to the login screen and this activity is finished.
		if(!appContext.loggedIn) {
			Intent intent = new Intent();
			intent.setClass(Test2Activity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		if (!appContext.isNetworkAvailable()) {
			ToastUtils.showToast(Test2Activity.this, "当前网络信号差，请确认是否链接网络！");
		} else {
			
			// Filter and paging are reset before the first request reads them.
			areaId = "";
			pageNum = 1;
			pageSize = 12;
			teacherType = 3;
			
			//获取area数据
			new Thread () {
				public void run() {
					Message msg = new Message();
					try {
						AreaInfo areaInfo = ApiRequests.getAreaList(appContext);
						// Both branches post what=2, so handler checks the response code itself.
						// An exception posts -1, which handler shows as an error toast.
						if(areaInfo.getCode() == 10000) {
							msg.what = 2;
							msg.obj = areaInfo;
						} else {
							msg.what = 2;
							msg.obj = areaInfo;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// Views may only be touched on the UI thread, so the result is handed to
					// handler instead of being used here.
					handler.sendMessage(msg);
				}
			}.start();
			
			//获取照片数据
			loadTeachers(areaId, pageNum, pageSize);
			
			//返回按钮控制
			LinearLayout backView = (LinearLayout)findViewById(R.id.iv_backlist);
			backView.setOnClickListener(clickListener);
			
			//自定义下拉菜单
			drawerGrid = (GridView) findViewById(R.id.left_drawer);
			drawerGrid.setOnItemClickListener(new AreaItemClickListener());
			
			//照片列表
			teacherList = (RecyclerView) findViewById(R.id.teacher_listview);
			LinearLayoutManager layoutManager = new LinearLayoutManager(Test2Activity.this);
			teacherList.setLayoutManager(layoutManager);
			// The adapter shows the teachers list, which is still empty until the first page
			// message arrives.
			teacherAdapter = new TeacherAdapter(Test2Activity.this, teachers);
			teacherAdapter.itemClickListener = new TeacherAdapter.TeacherItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(Test2Activity.this, DetailActivity.class);
					// position indexes teachers, the list the adapter is showing.
					bundle.putSerializable("TeacherInfo", teachers.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			};
			teacherList.setAdapter(teacherAdapter);
			teacherList.addItemDecoration(new SpacingItemDecoration(Test2Activity.this));
            
            //刷新
            refreshLayout = (RefreshLayout) findViewById(R.id.main_srl);
            refreshLayout.useListView = false;
            refreshLayout.refreshListener = new RefreshLayout.RefreshListener() {

				@Override
				public void onRefresh() {
					// Going back to page 1 makes handler clear the list when that page arrives, so
					// the old entries stay visible until then.
					pageNum = 1;
					loadTeachers(areaId, pageNum, pageSize);
				}
			};
			
			
            refreshLayout.loadListener = new RefreshLayout.LoadListener() {

				@Override
				public void onLoadMore() {
					// pageNum goes up even when no request is sent; e.g. with pageCount 3 and
					// pageNum 3 it becomes 4, 3 >= 4 fails and nothing loads; only a refresh or an
					// area pick brings it back to 1.
					pageNum++;
                    if(pageCount >= pageNum) {
        				loadTeachers(areaId, pageNum, pageSize);
                    }
				}

				@Override
				public void onScrollStateChange() {
					
				}
			};
			
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			areaMoreView = (ImageView) findViewById(R.id.img_area_more);
			areaMoreView.setOnClickListener(clickListener);
		}
		
	}
	
	/**
	 * Runs on the UI thread. what=2 carries an AreaInfo, what=3 a TeacherInfo (arg1 its page), and
	 * what=-1 an AppException.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//获取地区列表数据处理
				case 2:
					// A new list is built on every area message, so the grid never shows entries
					// from an earlier reply twice.
					areaData = new ArrayList<Map<String, Object>>();
					List<AreaInfo.AreaInfoList.AreaInfoModel> areas;
					AreaInfo areaInfo = (AreaInfo)msg.obj;
					// Only a reply with code 10000 fills the grid; any other code leaves the
					// grid's adapter as it was.
					if(areaInfo.getCode() == 10000) {
    					areas = areaInfo.data.areas;
    					// A fixed first entry with an empty areaId, so picking it reloads the list
    					// the same way the initial load did.
    					Map<String, Object> allAreas = new HashMap<String, Object>();
    					allAreas.put("areaName", "全部");
    					allAreas.put("areaId", "");
    					areaData.add(allAreas);
    					for(int i=0; i<areas.size(); i++) {
    						Map<String, Object> item = new HashMap<String, Object>();
    						item.put("areaName", areas.get(i).getAreaName());
    						item.put("areaId", areas.get(i).getAreaId());
    						areaData.add(item);
    					}
    					if(areaData.size()>0) {
    						// SimpleAdapter shows only "areaName" in R.id.text; "areaId" stays in
    						// the map and is read back in AreaItemClickListener.
    						String[] from = {"areaName"};
    						int[] to = {R.id.text};
    						areaAdapter = new SimpleAdapter(Test2Activity.this, areaData, R.layout.item_area_drawer, from, to);
    						drawerGrid.setAdapter(areaAdapter);
    						areaAdapter.notifyDataSetChanged();
    					}
					}
					break;
				//获取照片列表数据处理
				case 3:
					List<TeacherInfo.TeacherInfoList.TeacherInfoModel> newTeachers;
					TeacherInfo teacherInfo = (TeacherInfo)msg.obj;
					// A later page that arrives after a refresh or an area pick reset pageNum is stale.
					if(teacherInfo.getCode() == 10000 && msg.arg1 <= pageNum) {
						newTeachers = teacherInfo.data.teachers;
						// pageCount is taken from every accepted page, so load-more uses the
						// latest total.
						pageCount = teacherInfo.data.pagecount;
						// Page 1 replaces the list and later pages are added to it; e.g. after a
						// refresh, page 1 (arg1 1) clears it and adds its entries, while a page 3
						// arriving late has arg1 3 > 1 and is ignored.
						if(pageNum == 1) {
							teachers.clear();
						}
						teachers.addAll(newTeachers);
						teacherAdapter.notifyDataSetChanged();
					}
					break;
				case -1:
					((AppException) msg.obj).showErrorToast(Test2Activity.this);
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * The parameters are final copies taken by the thread, so a later change to the fields does
	 * not alter a request already under way.
	 */
	public void loadTeachers(final String areaId, final int pageNum, final int pageSize) {
		/** 异步加载数据 **/
		new Thread () {
			public void run() {
				Message msg = new Message();
				// The page number goes with the reply so handler can tell whether it still matches
				// pageNum.
				msg.arg1 = pageNum;
				try {
					TeacherInfo teacherInfo = ApiRequests.getTeacherList(appContext, areaId, 3, pageNum, pageSize);
					if(teacherInfo.getCode() == 10000) {
						msg.what = 3;
						msg.obj = teacherInfo;
					} else {
						msg.what = 3;
						msg.obj = teacherInfo;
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
	
	
	/*gridView 选择 点击事件*/
	public final class AreaItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// SimpleAdapter returns the areaData map at that position; its stored values are
			// Strings, so get returns the name and id directly.
			HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerLayout.closeDrawers();
			
			// The old area's entries are removed at once, so they do not show while the new area
			// loads.
			teachers.clear();
			teacherAdapter.notifyDataSetChanged();
			areaId = item.get("areaId");
			// The new area starts again from page 1, so handler will replace the list.
			pageNum = 1;
			loadTeachers(areaId, pageNum, pageSize);
			Toast.makeText(Test2Activity.this, item.get("areaName"), Toast.LENGTH_SHORT).show(); 
		}

	}


	/********************	点击事件	**********************/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves both the back bar and the area icon, told apart by view id.
			switch (v.getId()) {
			case R.id.img_area_more:
				areaMoreView.setSelected(true);
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.iv_backlist:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
}
