/*
 * Home screen with a bottom RadioGroup that switches among four fragments in one container. Each
 * fragment is created and added the first time its tab is checked, then only hidden and shown, so
 * it stays in memory between switches. Users who are not logged in are sent to LoginActivity
 * before any view setup. onCreate also requests permissions and starts the upgrade check.
 */
package com.demo.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.demo.app.AppContext;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.AppConfig;
import com.demo.app.common.PermissionUtils;
import com.sjin.sign.demo.R;

/**
 * 首页 1、首页 2、订单 3、我的 4、消息
 */
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	private AppContext appContext;
	private RadioGroup tabGroup;// 底部图标
	private RadioButton homeRadio, orderRadio, imRadio, myRadio;// 首页、订单、消息、我的
	private Fragment homeFragment, orderFragment, myFragment, imFragment;// 首页、订单、我的、消息
	/**
	 * Tab codes are home 1, order 2, my 3 and messages 4.
	 */
	private int currentTab = 1;// 当前选中的tab 订单=2

	private RelativeLayout rootLayout;// 根布局

	private UserInfo.UserInfoModel userModel;// 登录用户信息
    Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.appContext = (AppContext) getApplication();

		// Returning right after finish skips the session loading and the view lookups below.
		if(!appContext.loggedIn){
			Intent it = new Intent();
			it.setClass(MainActivity.this,LoginActivity.class);
			startActivity(it);
			finish();
			return;
		}

		appContext.loadUserSession();
		this.userModel = this.appContext.loadUserInfo();
		rootLayout = (RelativeLayout) findViewById(R.id.rel_main);
		tabGroup = (RadioGroup) findViewById(R.id.rd_group);
		// The listener is attached before homeRadio is checked, so that check fires
		// onCheckedChanged and adds the home fragment on start.
		tabGroup.setOnCheckedChangeListener(this);

		homeRadio = (RadioButton) findViewById(R.id.main_rd_home);
		orderRadio = (RadioButton) findViewById(R.id.main_rd_order);// 订单
		imRadio = (RadioButton) findViewById(R.id.main_rd_im);
		myRadio = (RadioButton) findViewById(R.id.main_rd_my);

        homeRadio.setChecked(true);
        homeRadio.setTextColor(getResources().getColor(R.color.green));

		PermissionUtils.requestAllPermissions(this);
		AppConfig.InstanceHolder.getInstance();
		AppConfig.initUpgrade(this, false);
	}

	// 监听底部图标切换事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Every fragment created so far is hidden first, so only the chosen one is visible after
		// the commit.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
		if (imFragment != null) {
			transaction.hide(imFragment);
		}
		// All labels are reset to the footer color, and the case below turns only the chosen one
		// green.
		homeRadio.setTextColor(getResources().getColor(R.color.list_footer));
        orderRadio.setTextColor(getResources().getColor(R.color.list_footer));
		imRadio.setTextColor(getResources().getColor(R.color.list_footer));
        myRadio.setTextColor(getResources().getColor(R.color.list_footer));
		switch (checkedId) {
		case R.id.main_rd_home:
			currentTab = 1;
            homeRadio.setTextColor(getResources().getColor(R.color.green));
			// The first visit creates and adds the fragment; later visits show the existing
			// instance and, for the home tab only, post what=1 on handler to ask for a refresh.
			if (homeFragment == null) {
				homeFragment =new HomeFragment();
				transaction.add(R.id.fragment_container, homeFragment);
			} else {
                // 通知首页刷新
                Message newMsg = new Message();
                newMsg.what = 1;
                handler.sendMessage(newMsg);
				transaction.show(homeFragment);
			}
			break;
		case R.id.main_rd_order:
		    currentTab = 2;
            orderRadio.setTextColor(getResources().getColor(R.color.green));
			if (orderFragment == null) {
				orderFragment=new SubscribeFragment();
				transaction.add(R.id.fragment_container, orderFragment);
			} else {
				transaction.show(orderFragment);
			}
			break;
		case R.id.main_rd_im://消息
			currentTab = 4;
			imRadio.setTextColor(getResources().getColor(R.color.green));
			if(imFragment==null){
				imFragment= new RecyclerViewExampleActivity();
				transaction.add(R.id.fragment_container,imFragment);
			}else{
				transaction.show(imFragment);
			}
			break;
		case R.id.main_rd_my:
			currentTab = 3;
            myRadio.setTextColor(getResources().getColor(R.color.green));
			if (myFragment == null) {
				myFragment=new UserActivity();
				transaction.add(R.id.fragment_container, myFragment);
			} else {
				transaction.show(myFragment);
			}
			break;
		default:
			break;
		}
		// All the hide, add and show calls take effect together in this single commit.
		transaction.commit();
	}
}
