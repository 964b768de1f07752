/*
 * Lets the user attach two certificate images, an ID card front and a teacher or sign-language
 * certificate page, uploads each one as soon as it is picked, and then submits the pair. onCreate
 * wires each image view to a source-choice dialog that opens either the camera screen or the
 * gallery picker with request code 1000 or 1001. onActivityResult maps that code to pictureType
 * and calls uploadPicture, which uploads on a worker thread. A startup thread fetches the stored
 * teacher record, and resultHandler shows any stored images and marks them uploaded. Submit
 * reaches the server only when both idCardUploaded and teacherCardUploaded are true, and every
 * worker thread reports back through a Handler message.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.Base;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.headimg;
import com.demo.app.common.ImagePicker;
import com.demo.app.common.PermissionUtils;
import com.demo.app.common.StringUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.ListDialog;
import com.demo.app.widget.LoadingDialog;
import com.sjin.sign.demo.R;

import java.io.File;

public class TeacherAuthPhotoActivity extends Activity {

	private Button submitButton;
	private PopupWindow popupWindow;
	private String userName;
	AppContext appContext;
	/**
	 * Set by a successful upload or by the startup fetch finding a stored image; submit stops with
	 * a toast while either flag is false.
	 */
	private boolean idCardUploaded = false;
	private boolean teacherCardUploaded = false;
	private ImageView idCardOption;
	private TextView exampleText;
	private LoadingDialog loadingDialog;
	/**
	 * Selects the certificate field for the next upload: 1 for the ID card, 2 for the teacher
	 * card. uploadPicture copies it into a local at call time, so a later change does not redirect
	 * an upload already running.
	 */
	public int pictureType = 1;

	private ImageView idCardImage;
	private ImageView teacherCardImage;
	private LinearLayout backLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		userName = appContext.loadUserInfo().getUserName();
		PermissionUtils.requestCameraPermissions(this);

		setContentView(R.layout.activity_teacher_auth_photo);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(clickListener);

		// Both image views share these two choices, and the dialog callbacks compare the chosen
		// string against these exact entries, so any change to the text must match in both places.
		final String[] items = { "拍照", "从手机相册选择" };
		idCardImage = (ImageView) findViewById(R.id.iv_idcard);
		idCardImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 选择图片来源
				ListDialog.show(TeacherAuthPhotoActivity.this, "请上传身份证正面", items, new ListDialog.ChoiceListener() {

					@Override
					public void onChoice(String choice) {
						if (choice.equals("拍照")) {
							// The camera screen gets the request code both as the request and as
							// the "code" extra; the gallery picker uses the same request code, so
							// onActivityResult handles both sources alike.
							Intent intent = new Intent(TeacherAuthPhotoActivity.this, TestActivity.class);
							intent.putExtra("code", 1000);
							startActivityForResult(intent, 1000);
						} else if (choice.equals("从手机相册选择")) {
							ImagePicker imagePicker = new ImagePicker();
							imagePicker.pickFromGallery(TeacherAuthPhotoActivity.this, 1000);
						}
					}
				});
			}
		});

		idCardOption = (ImageView) findViewById(R.id.main_rd_idcard2);
		idCardOption.setOnClickListener(clickListener);

		teacherCardImage = (ImageView) findViewById(R.id.iv_teachercard);
		teacherCardImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 选择图片来源
				ListDialog.show(TeacherAuthPhotoActivity.this, "请上传教师证或手语证第一页", items, new ListDialog.ChoiceListener() {

					@Override
					public void onChoice(String choice) {
						if (choice.equals("拍照")) {
							// Mirrors the ID-card flow with code 1001, which onActivityResult maps
							// to pictureType 2.
							Intent intent = new Intent(TeacherAuthPhotoActivity.this, TestActivity.class);
							intent.putExtra("code", 1001);
							startActivityForResult(intent, 1001);
						} else if (choice.equals("从手机相册选择")) {
							ImagePicker imagePicker = new ImagePicker();
							imagePicker.pickFromGallery(TeacherAuthPhotoActivity.this, 1001);
						}
					}
				});
			}
		});

		backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
		backLayout.setOnClickListener(clickListener);

		exampleText = (TextView) findViewById(R.id.tv_user_example);
		exampleText.setOnClickListener(clickListener);

		final String tempUserName = userName;
		// Fetches the teacher record off the main thread. msg.what is 1 for code 10000, 0 for any
		// other code and -1 for an AppException, and resultHandler handles each case.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					TeacherInfo info = ApiRequests.getTeacherDetail(appContext, tempUserName);

					if (info.getCode() == 10000) {
						msg.obj = info;
						msg.what = 1;
					} else {
						msg.obj = info;
						msg.what = 0;
					}
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				resultHandler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Shared by the option image, submit, back, example text and the popup's close button, and
	 * dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_rd_idcard2:
				// Only changes pictureType and starts no upload.
				pictureType = 2;				
				break;

			case R.id.btn_submit:
				final String tempUserName = userName;
				// The ID card is checked first, so when both images are missing only the ID-card
				// message appears.
				if (!idCardUploaded) {
					Toast.makeText(TeacherAuthPhotoActivity.this, getString(R.string.idcard1_empty), Toast.LENGTH_SHORT).show();
				} else if (!teacherCardUploaded) {
					Toast.makeText(TeacherAuthPhotoActivity.this, getString(R.string.teacherno_empty), Toast.LENGTH_SHORT).show();
				} else {
					// The last argument makes the dialog non-cancelable, so it stays open until
					// resultHandler cancels it for what 3, 0 or -1.
					progressDialog = ProgressDialog.show(TeacherAuthPhotoActivity.this, null, "正在处理，请稍候...", true, false);
					new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								// A 10000 response maps to what 3, which opens the status screen.
								// Any other code falls to the default branch and toasts the server
								// message.
								BaseData response = ApiRequests.getTeacherInfo(appContext, tempUserName, "", "", "", "", "cert");
								if (response.getCode() == 10000) {
									msg.obj = response;
									msg.what = 3;
								} else {
									msg.obj = response;
									msg.what = 0;
								}

							} catch (AppException e) {
								msg.obj = e;
								msg.what = -1;
							}
							resultHandler.sendMessage(msg);
						};
					}.start();
				}
				break;
			case R.id.iv_backlist:
				finish();
				break;
			case R.id.tv_user_example:
				// Builds a fresh sample-photo popup on each tap, and the popupWindow field then
				// points at the newest one.
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_userphoto_layout, null);
				ImageView imgview = (ImageView) layout.findViewById(R.id.img_user_photo);
				TextView textPopup = (TextView) layout.findViewById(R.id.tv_pop_title);
				Button closeButton = (Button) layout.findViewById(R.id.btn_close);

				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				lp.setMargins(0, 20, 30, 0);
				imgview.setLayoutParams(lp);
				imgview.setScaleType(ScaleType.CENTER);

				textPopup.setLayoutParams(lp);
				textPopup.setPadding(20, 20, 20, 20);

				closeButton.setLayoutParams(lp);
				closeButton.setHeight(80);
				closeButton.setGravity(Gravity.CENTER);
				closeButton.setPadding(150, 20, 150, 20);
				closeButton.setOnClickListener(clickListener);

				popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				popupWindow.setContentView(layout);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(false);
				// Restores full window opacity however the popup closes, which undoes the 0.4
				// dimming applied below.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setWindowAlpha(1.0f);
					}
				});
				int[] location = new int[2];
				exampleText.getLocationOnScreen(location);
				popupWindow.showAsDropDown(exampleText, 0, 0);

				// 设置计遮罩层的透明度
				setWindowAlpha(0.4f);
				break;
			case R.id.btn_close:
				// Dismissing also fires the onDismiss listener, so opacity is reset through that
				// path as well.
				popupWindow.dismiss();
				setWindowAlpha(1.0f);

				break;
			}
		}

	};

	/**
	 * Runs on the main thread. It handles what 1 (teacher detail), 3 (submit accepted) and -1
	 * (exception), and treats any other value as a Base response carrying a message.
	 */
	final Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			Base response;

			switch (msg.what) {
			case 1:
				TeacherInfo result = (TeacherInfo) msg.obj;
				if (result.data.teachers != null) {
					// Reads only the first element of teachers. A non-empty stored image URL
					// counts as already uploaded, so the user can submit without picking again.
					if (result.data.teachers.get(0).getIdCardPic().length() > 0) {
						RequestOptions options = new RequestOptions();
						options.placeholder(R.drawable.idcardpic1);
						options.error(R.drawable.idcardpic1);
						// Each image is loaded at 400×250 and centre-cropped, with the default
						// card drawable used as both placeholder and error image.
						options.override(400, 250);
						options.centerCrop();
						Glide.with(TeacherAuthPhotoActivity.this).load(result.data.teachers.get(0).getIdCardPic()).apply(options)
								.into(idCardImage);
						idCardUploaded = true;
					}
					if (result.data.teachers.get(0).getTeacherCardPic().length() > 0) {
						RequestOptions options = new RequestOptions();
						options.placeholder(R.drawable.teacherpic1);
						options.error(R.drawable.teacherpic1);
						options.override(400, 250);
						options.centerCrop();
						Glide.with(TeacherAuthPhotoActivity.this).load(result.data.teachers.get(0).getTeacherCardPic())
								.apply(options).into(teacherCardImage);
						teacherCardUploaded = true;
					}

					// An isPass value of 2 or more skips this screen: the activity opens
					// UserAuthStateActivity and finishes itself.
					if (result.data.teachers.get(0).getIsPass() >= 2) { //跳转到状态显示页面
						Intent intent = new Intent(TeacherAuthPhotoActivity.this, UserAuthStateActivity.class);
						startActivity(intent);// 启动页面
						TeacherAuthPhotoActivity.this.finish();						
					}
				}
				break;

			case 3:
				progressDialog.cancel();

				Bundle actBundle = new Bundle();
				Intent intent = new Intent(TeacherAuthPhotoActivity.this, UserAuthStateActivity.class);
				// Passes "btype" = "1" to the status screen. Unlike case 1, this activity stays on
				// the back stack.
				actBundle.putString("btype", "1");
				intent.putExtras(actBundle);
				startActivity(intent);// 启动页面

				break;
			case -1:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				((AppException) msg.obj).showErrorToast(TeacherAuthPhotoActivity.this);
				break;

			default:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// The cast to Base covers the non-10000 responses from both the detail call and
				// the submit call.
				response = (Base) msg.obj;
				Toast.makeText(TeacherAuthPhotoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Dims or restores the whole activity window through its alpha attribute: 0.4 while the popup
	 * is open, 1.0 after it closes.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores RESULT_CANCELED and -2. Either resultCode or requestCode equal to 1000 routes to
		// the ID-card upload.
		if (resultCode != -2 && resultCode != RESULT_CANCELED) {
			if (resultCode == 1000 || requestCode == 1000) { // 请上传身份证正面拍照或相册后返回
				// Prefers the "path" extra and falls back to ImagePicker's temp path when that
				// file exists. If the path is still null, the upload thread finds it blank and
				// sends no message.
				String sourcePath = data.getStringExtra("path");
				if (sourcePath == null && ImagePicker.tempFile.exists()) {
					sourcePath = ImagePicker.tempPath;
				}
				pictureType = 1;
				uploadPicture(sourcePath);
			}
			if (resultCode == 1001 || requestCode == 1001) { // 请上传教师证或手语证第一页拍照或相册后返回
				String sourcePath = data.getStringExtra("path");
				if (sourcePath == null && ImagePicker.tempFile.exists()) {
					sourcePath = ImagePicker.tempPath;
				}
				pictureType = 2;
				uploadPicture(sourcePath);
			}

			// Separately, RESULT_OK with request code 1 or 2 goes to ImagePicker.handleResult,
			// with null for the camera case and the returned URI for the gallery case.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// 拍照后返回
				case 1:
					// 处理结果
					ImagePicker.handleResult(null, requestCode);
					break;
				// 从相册选择后返回
				case 2:
					// 处理结果
					ImagePicker.handleResult(data.getData(), requestCode);
					break;
				}

			}
		}
	}

	/**
	 * @Description: http上传图片
	 * @param picturePath
	 */

	private void uploadPicture(final String picturePath) {
		final int type = pictureType;
		// Created here on the main thread, so its callbacks can touch views. It always shows the
		// server message, but only code 10000 sets the matching uploaded flag and loads the local
		// file into that image view.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (msg.what == 2 && msg.obj != null) {
					headimg img = (headimg) msg.obj;
					ToastUtils.showToast(TeacherAuthPhotoActivity.this, img.getMsg());
					if (img.getCode() != 10000) {
						return;
					}

					RequestOptions options = new RequestOptions();
					options.placeholder(R.drawable.umeng_socialize_share_pic);
					options.error(R.drawable.umeng_socialize_share_pic);
					options.override(400, 250);
					options.centerCrop();
					switch (type) {
					case 1:
						idCardUploaded = true;
						Glide.with(TeacherAuthPhotoActivity.this).load(picturePath).apply(options).into(idCardImage);
						break;
					case 2:
						teacherCardUploaded = true;
						Glide.with(TeacherAuthPhotoActivity.this).load(picturePath).apply(options).into(teacherCardImage);
						break;
					}

				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).showErrorToast(TeacherAuthPhotoActivity.this);
				}
			}
		};
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在上传头像···");
			loadingDialog.show();
		}

		new Thread() {
			@Override
			public void run() {
				// A blank path sends nothing, so the handler never runs for this call.
				if (!StringUtils.isBlank(picturePath)) {
					File file = new File(picturePath);
					Message msg = new Message();
					try {

						headimg result = null;
						switch (type) {
						case 1:
							// Chooses the IdCardPic1 or TeacherCardPic1 field of sign_TeacherInfo
							// by type, with a condition string built from userName.
							result = ApiRequests.uploadCertImage(appContext, "username='" + userName + "'",  "sign_TeacherInfo", "IdCardPic1", file);
							break;
						case 2:
							result = ApiRequests.uploadCertImage(appContext, "username='" + userName + "'", "sign_TeacherInfo", "TeacherCardPic1", file);
							break;
						}
						
						if (result != null && result.getCode() == 10000) {

						}
						// what 2 is sent whatever the code is, and the handler decides. If type is
						// neither 1 nor 2, result stays null and the handler's null check ignores
						// it.
						msg.what = 2;
						msg.obj = result;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

}
