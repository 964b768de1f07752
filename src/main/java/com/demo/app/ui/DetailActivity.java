/*
 * Shows the profile of one teacher record passed in through the launching intent, and lets a
 * permitted user place an outgoing call to that teacher's account through AVChatActivity. Network
 * requests run on plain background threads, and each result comes back as a Message to one of two
 * Handlers on the main thread, where msg.what selects the branch. callHandler deals with the
 * profile-time requests and the call pre-check. evalHandler deals with the service log written
 * when the call screen exits and with the rating dialog that follows. The fields app, user and
 * teacher are set once in onCreate and are then read by the click listener and both handlers.
 */
package com.demo.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.DisabilityInfo;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.HomePopup;
import com.demo.app.common.ImageLoader;
import com.demo.app.common.StringUtils2;
import com.demo.app.common.ToastUtils;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity {

	/**
	 * This is deserialized from the "TeacherInfo" extra in onCreate. Its online flag is checked
	 * before a call, and its user name is used as the call target and in the service log.
	 */
	private TeacherInfo.TeacherInfoList.TeacherInfoModel teacher;
	private ImageLoader imageLoader;
	private LinearLayout mainLayout;
	private ImageView starIcon;
	AppContext app;
	/**
	 * This is assigned only in onCreate's online branch, so it stays null when the activity starts
	 * without a network.
	 */
	UserInfo.UserInfoModel user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		app = (AppContext) getApplication();
		// With no network only the toast is shown. No views are bound, no listeners are set and no
		// requests are sent.
		if (!app.isNetworkAvailable()) {
			ToastUtils.showToast(this, "当前网络信号差，请确认是否链接网络！");
		} else {
			// 加载用户基本信息
			user = app.loadUserInfo();
			Bundle bundle = getIntent().getExtras();
			teacher = (TeacherInfo.TeacherInfoList.TeacherInfoModel) bundle.getSerializable("TeacherInfo");
			final String teacherId = teacher.getTeacherId();
			final int hits = teacher.getHits();

			// callHandler acts on 1, 2 and -1, so this hit-count result (3) never changes the
			// screen; its failure (-1) shows the error.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						BaseData baseModel = ApiRequests.updateTeacherHits(app, teacherId, hits);
						if (baseModel.getCode() == 10000) {
							msg.obj = baseModel;
							msg.what = 3;
						} else {
							msg.obj = baseModel;
							msg.what = 3;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -1;
					}
					callHandler.sendMessage(msg);
				}
			}.start();

			final String userName = teacher.getUserName();

			// This looks up the teacher's user name on behalf of the logged-in user and reports
			// back with what 1. callHandler only shows the returned message when the code is
			// 10005.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						UserInfo userInfo = ApiRequests.fetchUserInfo(app, user.getUserName(), userName);
						msg.obj = userInfo;
						msg.what = 1;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					callHandler.sendMessage(msg);
				}
			}.start();

			LinearLayout ivBacklist = (LinearLayout) findViewById(R.id.iv_backlist);
			ivBacklist.setOnClickListener(clickListener);
			mainLayout = (LinearLayout) findViewById(R.id.ll_main);
			ImageView img_teacher_pic = (ImageView) findViewById(R.id.img_teacher_pic);
			TextView tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
			TextView tv_teacher_company = (TextView) findViewById(R.id.tv_teacher_company);
			TextView tv_teacher_detail = (TextView) findViewById(R.id.tv_teacher_detail);
			TextView tv_teacher_hits = (TextView) findViewById(R.id.tv_teacher_hits);
			starIcon = (ImageView)findViewById(R.id.img_star_icon);

			// Star values 1 to 5 pick drawables huiyuan1 to huiyuan5; for example, 3 shows
			// huiyuan3. Any other value leaves whatever image the layout set.
			switch (teacher.getStar()) {
			case 1:
				starIcon.setImageResource(R.drawable.huiyuan1);
				break;
			case 2:
				starIcon.setImageResource(R.drawable.huiyuan2);
				break;
			case 3:
				starIcon.setImageResource(R.drawable.huiyuan3);
				break;
			case 4:
				starIcon.setImageResource(R.drawable.huiyuan4);
				break;
			case 5:
				starIcon.setImageResource(R.drawable.huiyuan5);
				break;
			}

			Button btn_mytranc = (Button) findViewById(R.id.btn_mytranc);
			btn_mytranc.setOnClickListener(clickListener);

			// The decoded bitmap is handed to ImageLoader as its default. display is only called
			// for a non-empty photo, so without one the view keeps its layout image.
			Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.teacher_logo);
			imageLoader = new ImageLoader(defaultBmp);

			if (!StringUtils2.isEmpty(teacher.getPhoto())) {
				imageLoader.display(teacher.getPhoto(), img_teacher_pic);
			}

			tv_teacher_name.setText(teacher.getTeacherName());
			tv_teacher_company.setText(teacher.getCompany());
			tv_teacher_detail.setText(teacher.getDatail());
			// For example, a profesion of 2 is shown as "2级".
			tv_teacher_hits.setText(String.valueOf(teacher.getProfesion()) + "级");

			// Permissions are requested first. The login check then runs with the freshly loaded
			// user and a null last argument.
			checkPermissions();
			CommonUtils.checkUserLogin(this,app,user,null);
		}
	}

	/**
	 * One listener serves both the call button and the back area. Any other id also finishes the
	 * activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_mytranc:
				// Only user type 1 may place a call. Everyone else gets the user_warning string.
				// After that come the network check and the teacher's online flag, where 0 means
				// the call is refused.
				if (user.getUserType() == 1) {
					if (!app.isNetworkAvailable()) {
						ToastUtils.showToast(DetailActivity.this, "当前网络信号差，请确认是否链接网络！");
					} else {
						if (teacher.getIsonline() == 0) {
							ToastUtils.showToast(DetailActivity.this, "翻译员不在线，请选择其他翻译员");
						} else {
							final String userName = user.getUserName();
							// The disability record is fetched off the main thread. The result
							// returns as what 2, and an AppException returns as what -1.
							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										msg.obj = ApiRequests.getDisabilityInfo(app, userName);
										msg.what = 2;
									} catch (AppException e) {
										msg.obj = e;
										msg.what = -1;
									}
									callHandler.sendMessage(msg);
								}
							}.start();
						}
					}
				} else {
					ToastUtils.showToast(DetailActivity.this, getString(R.string.user_warning));
				}
				break;
			case R.id.iv_backlist:
				finish();

				break;
			default:
				finish();
				break;
			}
		}
	};

	/**
	 * This is created while the activity is being constructed, so messages are handled on the main
	 * thread and may touch views directly.
	 */
	Handler callHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					UserInfo userInfo = (UserInfo) msg.obj;
					if (userInfo.getCode() == 10005) {
						ToastUtils.showToast(DetailActivity.this, userInfo.getMsg());
					}
				}
				break;
			case 2:
				DisabilityInfo disability = (DisabilityInfo) msg.obj;
				// These three values are read from data before the code is checked, so they are
				// also available to the failure branch below.
				int ispass = disability.data.getIspass();
				int leftcount = disability.data.getLeftcount();
				int isvip = disability.data.getIsvip();

				if (disability.getCode() == 10000) {
					int callLeftCount;
					// A VIP gets a call count of 1; anyone else gets leftcount. For example, isvip
					// 0 with leftcount 5 sets 5.
					if (isvip == 1) {
						callLeftCount = 1;
					} else {
						callLeftCount = leftcount;
					}
					final String teacherName = teacher.getUserName();

					AVChatActivity.setLeftCount(callLeftCount);

					// The exit listener is registered on AVChatActivity before the call starts.
					// When the call screen closes, the reported duration and color are posted as a
					// service log in the background, and the outcome goes to evalHandler as what
					// 2.
					AVChatActivity.setOnUiExitListener(new AVChatActivity.OnUiExitListener() {
						public void setServiceLog(long dur, String account, String color) {

							final String userId = user.getUserId();
							final String userName = user.getUserName();

							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										BaseData baseData = ApiRequests.addServiceLog(app, userId, userName, teacherName, dur, color);
										msg.what = 2;
										msg.obj = baseData;
									} catch (AppException e) {
										msg.what = -1;
										msg.obj = e;
									}
									evalHandler.sendMessage(msg);
								}
							}.start();
						}
					});
					AVChatActivity.outgoingCall(DetailActivity.this, teacherName, teacherName,
							2, 1);
					
				} else {
					ToastUtils.showToast(DetailActivity.this, disability.getMsg());
					// When the code is not 10000, the server message is toasted. With ispass 0 or
					// 1 the photo popup is also anchored on mainLayout; with ispass 2 or more only
					// the toast appears.
					if (ispass < 2) {
						HomePopup.showHomePhotoPopup(DetailActivity.this, mainLayout, user);
					}
				}
				break;
			case -1:
				((AppException) msg.obj).showErrorToast(DetailActivity.this);
				break;

			}
		}
	};

	/**
	 * This receives what 2 from the service-log request and what 3 from each rating submission.
	 */
	final Handler evalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				BaseData baseData = (BaseData) msg.obj;
				// The message text returned by the service log is kept and later sent with the
				// rating, where it ties the rating to that log.
				if (baseData.getCode() == 10000) {
					final String serviceLogMsg = baseData.getMsg();
					AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
					builder.setTitle(R.string.avchat_eval_title);
					builder.setMessage(R.string.avchat_eval_info);
					// The three buttons submit fixed scores: verygood sends 3, general sends 2 and
					// poor sends 1. Each submission result comes back here as what 3.
					builder.setPositiveButton(R.string.avchat_eval_verygood, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										BaseData baseData = ApiRequests.submitEvaluation(app, serviceLogMsg, 3);
										msg.what = 3;
										msg.obj = baseData;
									} catch (AppException e) {
										msg.what = 0;
										msg.obj = e;
									}
									evalHandler.sendMessage(msg);
								}
							}.start();
							// The dialog is closed as soon as the submission thread starts,
							// without waiting for its result.
							dialog.dismiss();
						}
					});
					builder.setNeutralButton(R.string.avchat_eval_general, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										BaseData baseData = ApiRequests.submitEvaluation(app, serviceLogMsg, 2);
										msg.what = 3;
										msg.obj = baseData;
									} catch (AppException e) {
										msg.what = 0;
										msg.obj = e;
									}
									evalHandler.sendMessage(msg);
								}
							}.start();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.avchat_eval_poor, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										BaseData baseData = ApiRequests.submitEvaluation(app, serviceLogMsg, 1);
										msg.what = 3;
										msg.obj = baseData;
									} catch (AppException e) {
										msg.what = 0;
										msg.obj = e;
									}
									evalHandler.sendMessage(msg);
								}
							}.start();
							dialog.dismiss();
						}
					});
					// Because the dialog cannot be cancelled, back presses and outside taps do
					// nothing, and the user must pick one of the three ratings to close it.
					builder.setCancelable(false);
					builder.show();
				}
				break;
			case 3:
				BaseData evalResult = (BaseData) msg.obj;
				// A successful rating (code 10000) is silent; any other code shows a short failure
				// toast.
				if (evalResult.getCode() != 10000) {
					Toast.makeText(DetailActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void checkPermissions() {
		//权限检查
		final String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
		};
		// Runtime permission checks only apply from API 23 onward. On older versions the
		// permissions are granted at install.
		if (Build.VERSION.SDK_INT > 22) {
			List<String> missing = new ArrayList<>();
			for (String aPermission : permissions) {
				if (ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(aPermission);
				}
			}
			// The array is sized to the number of missing permissions so that toArray fills it in
			// place. A request is only made when at least one permission is missing, and it uses
			// request code 123.
			String[] toApplyList = new String[missing.size()];
			if (!missing.isEmpty()) {
				ActivityCompat.requestPermissions(this, missing.toArray(toApplyList), 123);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}
}
