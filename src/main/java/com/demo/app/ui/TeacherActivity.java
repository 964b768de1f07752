/*
 * The main tabbed screen. After the login check, it loads the session and user info, requests
 * permissions and starts an upgrade check. It then swaps three fragments in one container as the
 * radio group selection changes. Each tab's fragment is created on first selection and afterwards
 * only hidden or shown, so the same instance is reused. Selecting the home tab also fetches the
 * user from the server on a background thread and posts the result to a main-thread handler, which
 * compares tokens to detect a login from elsewhere.
 */
package com.demo.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.AppConfig;
import com.demo.app.common.PermissionUtils;
import com.demo.app.widget.AlertDialogBuilder;
import com.sjin.sign.demo.R;

public class TeacherActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{

	Handler handler;

	/**
	 * Each fragment stays null until its tab is first selected. After that, the same instance is
	 * hidden and shown.
	 */
	private Fragment homeFragment;
	private Fragment myFragment;
	private Fragment imFragment;
	UserInfo.UserInfoModel userInfo;

	/**
	 * Tab codes set in onCheckedChanged: 1 for home, 4 for im, 3 for my.
	 */
	private int currentTab = 1;
	private RadioButton homeTab, myTab, imTab;
	private RadioGroup tabGroup;

	 AppContext appContext; // 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);

		appContext = (AppContext) getApplication();
		if (appContext.loggedIn == false) {
			Intent it = new Intent();
			it.setClass(TeacherActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
			// The return skips the rest of the setup, which would otherwise load the session and
			// user info and bind the views for a user who is not logged in.
			return;
		}

		appContext.loadUserSession();

		userInfo = appContext.loadUserInfo();

		tabGroup = (RadioGroup) findViewById(R.id.rd_group);
		tabGroup.setOnCheckedChangeListener(this);

		homeTab = (RadioButton) findViewById(R.id.main_rd_home);
		imTab = (RadioButton) findViewById(R.id.main_rd_im);
		myTab = (RadioButton) findViewById(R.id.main_rd_my);

		// Checking the home button fires onCheckedChanged through the listener registered above,
		// so the home fragment and the login-elsewhere check are set up at startup. The listener
		// must therefore be registered before this call.
		homeTab.setChecked(true);
		homeTab.setTextColor(getResources().getColor(R.color.green));

		/**
		 * 请求权限
		 */
		PermissionUtils.requestAllPermissions(this);

		AppConfig appConfig = AppConfig.InstanceHolder.getInstance();
		appConfig.initUpgrade(this, false);
	}

	/**
	 * 实现RadioGroup.OnCheckedChangeListener接口
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		FragmentManager fm = this.getFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();

		// 隐藏所有Fragment
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
		if (imFragment != null) {
			transaction.hide(imFragment);
		}

		// All three labels are reset to the footer color, and the case below then turns the
		// selected label green.
		homeTab.setTextColor(getResources().getColor(R.color.list_footer));
		imTab.setTextColor(getResources().getColor(R.color.list_footer));
		myTab.setTextColor(getResources().getColor(R.color.list_footer));

		switch (checkedId) {
		case R.id.main_rd_home:
			currentTab = 1;
			homeTab.setTextColor(getResources().getColor(R.color.green));
			// Captured as a final local so the background thread below can read it.
			final String userName = userInfo.getUserName();
			// 检查账户是否已在别处登录
			final Handler checkHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only a successful result is examined: what is 1 only when the response code
					// is 10000. Results with what 0 (other codes) or -1 (an AppException) produce
					// no dialog.
					if (msg.what == 1 && msg.obj != null) {
						final UserInfo data = (UserInfo)msg.obj;
						UserInfo.UserInfoModel serverUser = data.data;
						// A server token that differs from the stored one means the account has
						// been logged in elsewhere. Confirming the dialog logs out remotely and
						// opens LoginActivity.
						if (!serverUser.getToken().equals(userInfo.getToken())) {
							AlertDialogBuilder.ConfirmDialogBuilder alertBuilder = new AlertDialogBuilder.ConfirmDialogBuilder(TeacherActivity.this);
							alertBuilder.message = "您账户["+serverUser.getUserName()+"]在别处登录，请退出重新登录！";
							alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									appContext.logoutRemote(appContext, userInfo.getUserId());
									Intent it = new Intent();
									it.setClass(TeacherActivity.this, LoginActivity.class);
									startActivity(it);
								}
							});
							alertBuilder.create().show();
						}
					}
				}
			};

			// The network request runs off the main thread. Its result comes back through
			// checkHandler, which was created on the main thread during this callback, so the
			// dialog is built there.
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						UserInfo data = ApiRequests.getUserInfo(appContext, "", userName);
						if(data.getCode()==10000){
							msg.what = 1;
							msg.obj = data;
						}else{
							msg.what = 0;
							msg.obj = data;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					checkHandler.sendMessage(msg);
				}
			}.start();
			// 判断Fragment是否创建过
			if (homeFragment == null) {
				// 创建Fragment添加到事务中
				homeFragment = new HomeFragment();
				// The fragment is added only on first selection. Later selections show the same
				// instance, which the hides at the top of this transaction had hidden.
				transaction.add(R.id.fragment_container, homeFragment);
			} else {// Fragment创建过直接显示
				transaction.show(homeFragment);
			}
			break;
		case R.id.main_rd_im:
			currentTab = 4;
			imTab.setTextColor(getResources().getColor(R.color.green));
			// 判断Fragment是否创建过
			if (imFragment == null) {
				// 创建Fragment添加到事务中
				imFragment = new RecyclerViewExampleActivity();
				transaction.add(R.id.fragment_container, imFragment);
			} else {// Fragment创建过直接显示
				transaction.show(imFragment);
			}
			break;
		case R.id.main_rd_my:
			currentTab = 3;
			myTab.setTextColor(getResources().getColor(R.color.green));
			// 判断Fragment是否创建过
			if (myFragment == null) {
				// 创建Fragment添加到事务中
				myFragment = new UserActivity();
				transaction.add(R.id.fragment_container, myFragment);
			} else {// Fragment创建过直接显示
				transaction.show(myFragment);
			}
			break;

		default:
			break;
		}
		// A single commit applies the hides together with the add or show, so the container
		// switches tabs in one step.
		transaction.commit();
	}
}
