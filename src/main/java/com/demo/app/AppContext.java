/*
 * Application object that starts the NIM messaging SDK, its push handler, the audio/video call kit
 * and the Bugly upgrade module when the process starts. It also holds the signed-in user's state.
 * Session data is stored as user.* keys through ConfigStore's properties file: loadUserInfo reads
 * them into a UserInfoModel, loadUserSession copies the core fields into the public fields, and
 * clearUserSession deletes them. It also writes and reads serialized objects in private files and
 * reports connectivity and package info. It owns the main-thread handler that AppService feeds
 * with polled messages, which raises toasts or notifications.
 */
package com.demo.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.demo.app.api.ApiRequests;
import com.demo.app.bean.MessageInfo;
import com.demo.app.bean.UserInfo.UserInfoModel;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.params.OnlineParams;
import com.demo.app.ui.MainActivity;
import com.demo.app.ui.SplashActivity;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NIMInitManager;
import com.netease.nim.demo.NimSDKOptionConfig;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.mixpush.DemoMixPushMessageHandler;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.sjin.sign.demo.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

public class AppContext extends Application {

	/**
	 * Becomes true only in loadUserSession, after a saved user id is found; clearUserSession sets
	 * it back to false.
	 */
	public boolean loggedIn = false;
	//当前会话是否已经登录过
	public String userId = "";
	/**
	 * Copied from the saved user.photo key by loadUserSession; clearUserSession does not reset it.
	 */
	public String userPhoto;
	//当前会话的用户ID和头像

	private Hashtable<String, Object> dataCache = new Hashtable<String, Object>();
	//数据缓存

	private String token = "";
	/**
	 * Id of the last message shown as a notification; messageHandler compares against it so that
	 * repeated polls returning the same newest message do not notify again. It starts empty, so a
	 * message with a non-empty id is shown the first time.
	 */
	private String lastMsgId="";

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
			// Runs before onCreate, so classes in secondary dex files can be loaded on older
			// devices where the platform does not install them itself.
			MultiDex.install(this);
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// 云信注册
		DemoCache.setContext(this);
		// The SDK gets saved credentials only when both account and token exist, which lets it log
		// in automatically; otherwise loginInfo stays null and init runs without a login.
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();
		LoginInfo loginInfo=null;
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
			// Only the cached account is lower-cased; LoginInfo keeps the account as stored.
			DemoCache.setAccount(account.toLowerCase());
			loginInfo = new LoginInfo(account, token);
		}

		// This runs in every process of the app, while the block below is limited to the main
		// process, so push, upgrade and call setup are not repeated in helper processes.
		NIMClient.init(this, loginInfo, NimSDKOptionConfig.getSDKOptions(this));
		// 以下逻辑只在主进程初始化时执行
		if (NIMUtil.isMainProcess(this)) {

			// 注册混合推送服务
			NIMPushClient.registerMixPushMessageHandler(new DemoMixPushMessageHandler());

			OnlineParams.init();
			checkUpgrade();

			// Applies the user's saved notification preference to the SDK.
			NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

			NIMInitManager.getInstance().init(true);

			// The call kit's logout callback is left empty, so a logout triggered from the call
			// screens does nothing here.
			AVChatOptions avChatOptions = new AVChatOptions() {
				@Override
				public void logout(Context context) {
				}
			};
			// Call notifications open SplashActivity and use the message icon.
			avChatOptions.entranceActivity = SplashActivity.class;
			avChatOptions.notificationIconRes = R.drawable.ic_stat_notify_msg;
			AVChatKit.init(avChatOptions);

			// Gives call screens profile data from the NIM user service; the display name is the
			// account string itself, not a nickname.
			AVChatKit.setUserInfoProvider(new IUserInfoProvider() {

				@Override
				public UserInfo getUserInfo(String account) {
					return  NIMClient.getService(UserService.class).getUserInfo(account);
				}

				@Override
				public String getUserDisplayName(String account) {
					return account;
				}
			});

		}

	}

	 private void checkUpgrade(){
		// Bugly 升级配置，须在初始化之前设置
	    Beta.autoInit = true;
	    // No upgrade check runs at startup, though autoInit still starts the upgrade module,
	    // delayed by the 1000 ms initDelay.
	    Beta.autoCheckUpgrade = false;

	    Beta.initDelay = 1000L;

	    Beta.largeIconId = R.drawable.ic_launcher;
	    Beta.smallIconId = R.drawable.ic_launcher;
	    Beta.defaultBannerId = R.drawable.ic_launcher;

	    // Downloaded upgrade packages go to the public Downloads folder on external storage.
	    Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		Beta.showInterruptedStrategy = false;
		Beta.enableNotification = true;

		// Upgrade dialogs may appear only while MainActivity is showing.
		Beta.canShowUpgradeActs.add(MainActivity.class);

		 Bugly.init(this,"", false);
	 
    }



	/**
	 * 加载用户信息
	 */
	public final void loadUserSession() {
		UserInfoModel userInfo = loadUserInfo();
		// An empty saved user id means nobody is logged in, so the fields and loggedIn keep their
		// current values.
		if (TextUtils.isEmpty(userInfo.getUserId())) {
			return;
		}
		//获取到用户相关信息
		this.userId = userInfo.getUserId();
		this.token = userInfo.getToken();
		this.userPhoto = userInfo.getPhoto();
		//设置用户登陆状态为真。
		this.loggedIn = true;
	}

	/**
	 * 获取用户信息
	 */
	public final UserInfoModel loadUserInfo() {
		UserInfoModel userInfo = new UserInfoModel();
		// Each getConfig call here reloads the whole properties file. When user.userid is missing,
		// the model is returned with its defaults.
		String savedUserId = getConfig("user.userid");
		if (savedUserId != null) {
			userInfo.setMobile(getConfig("user.mobile").toString());
			userInfo.setUserId(getConfig("user.userid") != null ? getConfig("user.userid").toString() : "");
			// Numeric keys are parsed back from text: a stored user.userType of "2" becomes 2, and
			// a missing key becomes 0.
			userInfo.setUserType(getConfig("user.userType") != null ? Integer.parseInt(getConfig("user.userType").toString()) : 0);
			userInfo.setIsPass(getConfig("user.isPass") != null ? Integer.parseInt(getConfig("user.isPass").toString()) : 0);
			userInfo.setUserName(getConfig("user.name") != null ? getConfig("user.name").toString() : "");
			userInfo.setToken(getConfig("user.token") != null ? getConfig("user.token").toString() : "");
			userInfo.setPhoto(getConfig("user.photo") != null ? getConfig("user.photo").toString() : "");
			userInfo.setScore(getConfig("user.score") != null ? getConfig("user.score").toString() : "");
			userInfo.setVisitNumLastTime(getConfig("user.VisitNumLastTime") != null ? getConfig("user.VisitNumLastTime").toString() : "");
			userInfo.setIsOnline(getConfig("user.isonline") != null ? Integer.parseInt(getConfig("user.isonline").toString()) : 0);
			// The NIM cache account is set from user.name, not from the user id.
			DemoCache.setAccount(getConfig("user.name").toString());
			}
		return userInfo;
	}

	/**
	 * 清除登录信息
	 */
	public final void clearUserSession() {
		//清空所有缓存设置
		this.userId = "";
		this.loggedIn = false;
		// These ten keys match the ones UserProperties writes, and they are removed with one load
		// and one save of the config file.
		removeConfigs("user.mobile", "user.userid", "user.userType", "user.isPass", "user.token", "user.name", "user.photo", "user.score", "user.isonline", "user.VisitNumLastTime");
		//清除所有的Cookie信息
		removeConfigs("cookie");
		//清除登部分陆的对象信息
		this.loggedIn = false;
		userId = "";
		token = "";
	}

	public final void logoutRemote(final AppContext context, final String userId){
		// The local session is cleared first, so the app is logged out even if the server call
		// fails. The server is told on a separate thread using the userId argument, because the
		// userId field has just been reset to an empty string.
		this.clearUserSession();
		new Thread() {
			public void run() {
				try {
					ApiRequests.getLoginOutInfo(context, userId);
				} catch (AppException e) {
					// A failed logout request is only printed; the local state is not restored.
					e.printStackTrace();
				}
			}
		}.start();
	}


	public final boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		// Having no active network gives null and therefore false; a network that is still
		// connecting already counts as available.
		return networkinfo != null && networkinfo.isConnectedOrConnecting();
	}

	//获取APP版本信息
	public final PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// An empty PackageInfo replaces a missing one, so callers never get null; in that case
		// versionName is null and versionCode is 0.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	/**
	 * 保存内存对象
	 * @param ser
	 * @param filePath 保存文件名
	 * @return 保存成功返回true，否则false
	 */
	public final boolean saveObject(Serializable ser, String filePath) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any file of the same name in the app's private files
			// directory; a name containing a path separator throws, is caught and yields false.
			fos = openFileOutput(filePath, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// Set only after the flush, so a failure while writing returns false.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try because either stream may still be null when opening
			// failed; closing oos also closes fos, after which the second close has no effect.
			try {
				oos.close();
			} catch (Exception e1) {
			}
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取内存对象
	 * */
	public final Serializable loadObject(String filePath) {
		Serializable ser = null;

		//首先判断文件是否存在，如果不存在，直接返回null
		File objectFile = getFileStreamPath(filePath);
		// A missing file returns null at once, without opening any stream.
		boolean isExist = objectFile.exists();
		if(!isExist){
			return null;
		}

		//下面是文件读取的逻辑
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(filePath);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			//反序列化失败--删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(filePath);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e1) {
			}
			try {
				fis.close();
			} catch (Exception e2) {
			}
		}
		return ser;
	}


	/**
	 * 保存本地配置
	 */
	public final void saveConfig(String key, String value) {
		// Each save reads the full file, changes one key and writes every key back; a null value
		// throws in setProperty before anything is written.
		ConfigStore store = ConfigStore.getInstance(this);
		Properties props = store.loadProperties();
		props.setProperty(key, value);
		store.saveProperties(props);
	}

	/**
	 * 获取本地的配置
	 */
	public final String getConfig(String key) {
		ConfigStore store = ConfigStore.getInstance(this);
		Properties props = store.loadProperties();
		// Returns null for a key that was never saved, or when the file could not be read.
		return props.getProperty(key);
	}

	/**
	 * 删除本地的配置
	 */
	private void removeConfigs(String... key) {
		ConfigStore store = ConfigStore.getInstance(this);
		// Keys that are absent are ignored, and the file is rewritten even when nothing changed.
		Properties props = store.loadProperties();
		for(String k : key) {
			props.remove(k);
		}
		store.saveProperties(props);
	}

	/**
	 * The Handler is created without a Looper argument while the Application is built on the main
	 * thread. As a result, messages that AppService sends from its worker thread are handled on
	 * the main thread, where toasts and notifications can be shown. Only what values 1 and 2 are
	 * acted on.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonUtils.showToast(AppContext.this, getString(R.string.msg_login_error));
			}
			if(msg.what==2){
				MessageInfo messageInfo = (MessageInfo) msg.obj;
				// Only the first message of the returned list is considered.
				MessageInfo.MessageInfoList.MessageInfoModel model = messageInfo.data.msgs.get(0);
				//相同消息，不再提示
				if (!lastMsgId.contentEquals(model.getMsgId())) {
					// Recorded before notifying, so the next poll with the same id is skipped.
					lastMsgId = model.getMsgId();
					Context context = AppContext.this;
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification;
					// From Android 8.0 a notification needs a channel; creating one with an
					// existing id does not add a second one, and setChannelId replaces the
					// "default" id passed to the builder.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						manager.createNotificationChannel(new NotificationChannel("my_channel_01", "", NotificationManager.IMPORTANCE_LOW));
						notification = new Notification.Builder(context, "default").setChannelId("my_channel_01")
								.setContentTitle("").setContentText(model.getMsg())
								.setSmallIcon(R.drawable.ic_launcher).build();
					} else {
						// Older versions use the compat builder and mark the notification as
						// ongoing, so the user cannot swipe it away.
						notification = new NotificationCompat.Builder(context, "default")
								.setContentTitle("").setContentText(model.getMsg())
								.setSmallIcon(R.drawable.ic_launcher).setOngoing(true).build();
					}
					// A fixed id makes each new message replace the previous notification instead
					// of adding another.
					manager.notify(111123, notification);
				}
			}
		}
	};

}
