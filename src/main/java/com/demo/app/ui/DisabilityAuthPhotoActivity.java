/*
 * Collects four certificate photos, the front and back of an identity card and of a disability
 * certificate, and then submits a certification request. Tapping one of the four images records
 * its slot in photoType and offers camera or gallery. Either result is passed to the system crop
 * activity, and the cropped file is uploaded on a background thread. On success its thumbnail is
 * saved under the slot's key and shown again through ImageFileUtils. Network calls run on plain
 * threads and report back through Handlers as message codes: the detail lookup at start-up may
 * forward straight to UserAuthStateActivity, and submit is refused until all four keys load a
 * bitmap.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.DisabilityInfo;
import com.demo.app.bean.headimg;
import com.demo.app.common.BitmapStorageUtils;
import com.demo.app.common.FileUtils;
import com.demo.app.common.ImageFileUtils;
import com.demo.app.common.PermissionUtils;
import com.demo.app.common.StringUtils;
import com.demo.app.common.StringUtils2;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.ListDialog;
import com.demo.app.widget.ListDialog.ChoiceListener;
import com.demo.app.widget.LoadingDialog;
import com.sjin.sign.demo.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上传残疾证
 */
public class DisabilityAuthPhotoActivity extends Activity {
	/**
	 * Slot currently being replaced: 1 and 2 are the identity card front and back, 3 and 4 the
	 * disability certificate front and back; it is read again when the crop result arrives.
	 */
	public int photoType = 1;
	AppContext appContext;
	String userName;
	private ProgressDialog progressDialog;
	private LinearLayout backButton;
	private Button submitButton;
	private TextView exampleText;
	private PopupWindow popupWindow;
	
	ImageView idCard1Image;
	ImageView idCard2Image;
	ImageView disableCard1Image;
	ImageView disableCard2Image;
	LoadingDialog loadingDialog;
	
	/**
	 * Output location handed to the camera; it is kept in a field because the camera result is
	 * cropped from this Uri rather than from the returned intent.
	 */
	Uri cameraUri;
	private Uri cropUri;
	String photoPath;
	/**
	 * Set by startCrop and read by the upload thread, so the crop target must be chosen before the
	 * crop result (request code 0) is handled.
	 */
	File cropFile;
	String cropPath;
	/**
	 * Thumbnail of the cropped file, written by the upload thread and saved under the slot's key
	 * once the upload succeeds.
	 */
	Bitmap headBitmap;
	
	/**
	 * Directory for cropped images, separate from the camera output directory that the click
	 * handlers build.
	 */
	private static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/SignUserApp/Portrait/";
	/**
	 * One listener serves submit, back, the four photo slots, the example popup and the popup's
	 * close button, dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Submit needs all four photos: each key is loaded in order and the first one missing
			// stops submission with its own toast, so nothing is sent until every slot has been
			// uploaded and saved locally.
			case R.id.btn_submit:
				// 身份证正面
				Bitmap idCard1 = ImageFileUtils.loadBitmap(appContext, "IdCardPic1");
				if(idCard1 == null){
					// 请选择身份证正面照片
					Toast.makeText(DisabilityAuthPhotoActivity.this,
							getString(R.string.idcard1_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				// 身份证反面
				Bitmap idCard2 = ImageFileUtils
						.loadBitmap(appContext, "IdCardPic2");
				if(idCard2 == null){
					// 请选择身份证背面照片
					Toast.makeText(DisabilityAuthPhotoActivity.this,
							getString(R.string.idcard2_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				// 残疾证正面
				Bitmap disCard1 = ImageFileUtils
						.loadBitmap(appContext, "DisableCardPic1");
				if(disCard1 == null){
					// 请选择残疾证正面照片
					Toast.makeText(DisabilityAuthPhotoActivity.this,
							getString(R.string.discard1_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				// 残疾证反面
				Bitmap disCard2 = ImageFileUtils
						.loadBitmap(appContext, "DisableCardPic2");
				if(disCard2 == null){
					// 请选择残疾证背面照片
					Toast.makeText(DisabilityAuthPhotoActivity.this,
							getString(R.string.discard2_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Indeterminate and not cancellable, so the user waits until resultHandler cancels
				// it for code 3, 0 or -1.
				progressDialog = ProgressDialog.show(
						DisabilityAuthPhotoActivity.this, null, "正在处理，请稍候...",
						true, false);
				final String uName = userName;
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							// Only the user name and the "cert" argument carry data; a response
							// code of 10000 maps to message 3 (success), any other code to 0, and
							// an AppException to -1.
							BaseData data = ApiRequests.getDisabilityInfo(
									appContext, uName, "", "", "", "cert");
							if (data.getCode() == 10000) {
								msg.obj = data;
								msg.what = 3;
							} else {
								msg.obj = data;
								msg.what = 0;
							}
						} catch (AppException e) {
							msg.obj = e;
							msg.what = -1;
						}
						resultHandler.sendMessage(msg);
					}
				}.start();
				break;
			case R.id.iv_backlist:
				finish();
				break;
			// Identity card front; the same chooser flow is repeated for the other three slots,
			// differing only in photoType.
			case R.id.main_rd_idcard1:
				photoType = 1;
				ListDialog
						.show(DisabilityAuthPhotoActivity.this, "更换证件",
								new String[] { "拍照", "从手机相册选择" },
								new ChoiceListener() {

									@Override
									public void onChoice(String choice) {
										if (choice.equals("拍照")) {
											// Stays empty when external storage is not mounted,
											// and the empty check below is what turns that into a
											// toast instead of a camera launch.
											String sdcardPath = "";
											String sdcardStatus = Environment
													.getExternalStorageState();
											if (sdcardStatus
													.equals(Environment.MEDIA_MOUNTED)) {
												sdcardPath = Environment
														.getExternalStorageDirectory()
														.getAbsolutePath();
												sdcardPath = sdcardPath
														+ "/EduTrain/Camera/";
												File destDir = new File(
														sdcardPath);
												if (!destDir.exists()) {
													destDir.mkdirs();
												}
											}
											// 拍照保存路径为空时提示不能用
											if (StringUtils2
													.isEmpty(sdcardPath)) {
												ToastUtils
														.showToast(
																getApplicationContext(),
																"无法保存照片，请检查SD卡是否挂载");
												return;
											}
											// Files are named from a 14-digit timestamp to the
											// second, such as EduTrain_ followed by the digits and
											// .jpg, so two captures within the same second would
											// share a name.
											String fileName = "EduTrain_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";

											cameraUri = Uri
													.fromFile(new File(
															sdcardPath,
															fileName));
											photoPath = sdcardPath
													+ fileName;
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													cameraUri);
											// Request code 1 means a camera capture;
											// onActivityResult then crops cameraUri.
											startActivityForResult(intent,
													1);
										} else if (choice.equals("从手机相册选择")) {
											// Before KITKAT a GET_CONTENT chooser is used,
											// otherwise a PICK on external images; both return
											// request code 2 with the image Uri in the result's
											// data.
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_GET_CONTENT);
												intent.setType("image/*");
												startActivityForResult(Intent
														.createChooser(intent,
																"选择图片"), 2);
											} else {
												Intent pickIntent = new Intent(
														Intent.ACTION_PICK,
														android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												pickIntent.setType("image/*");
												startActivityForResult(
														Intent.createChooser(
																pickIntent, "选择图片"),
														2);
											}

										}
									}
								});
				break;

			// Identity card back, slot 2.
			case R.id.main_rd_idcard2:
				photoType = 2;
				ListDialog
						.show(DisabilityAuthPhotoActivity.this, "更换证件",
								new String[] { "拍照", "从手机相册选择" },
								new ChoiceListener() {

									@Override
									public void onChoice(String choice) {
										if (choice.equals("拍照")) {
											String sdcardPath = "";
											String sdcardStatus = Environment
													.getExternalStorageState();
											if (sdcardStatus
													.equals(Environment.MEDIA_MOUNTED)) {
												sdcardPath = Environment
														.getExternalStorageDirectory()
														.getAbsolutePath();
												sdcardPath = sdcardPath
														+ "/EduTrain/Camera/";
												File destDir = new File(
														sdcardPath);
												if (!destDir.exists()) {
													destDir.mkdirs();
												}
											}
											// 拍照保存路径为空时提示不能用
											if (StringUtils2
													.isEmpty(sdcardPath)) {
												ToastUtils
														.showToast(
																getApplicationContext(),
																"无法保存照片，请检查SD卡是否挂载");
												return;
											}
											String fileName = "EduTrain_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";

											cameraUri = Uri
													.fromFile(new File(
															sdcardPath,
															fileName));
											photoPath = sdcardPath
													+ fileName;
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													cameraUri);
											startActivityForResult(intent,
													1);
										} else if (choice.equals("从手机相册选择")) {
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_GET_CONTENT);
												intent.setType("image/*");
												startActivityForResult(Intent
														.createChooser(intent,
																"选择图片"), 2);
											} else {
												Intent pickIntent = new Intent(
														Intent.ACTION_PICK,
														android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												pickIntent.setType("image/*");
												startActivityForResult(
														Intent.createChooser(
																pickIntent, "选择图片"),
														2);
											}

										}
									}
								});
				break;

			// Disability certificate front, slot 3.
			case R.id.main_rd_discard1:
				photoType = 3;
				ListDialog
						.show(DisabilityAuthPhotoActivity.this, "更换证件",
								new String[] { "拍照", "从手机相册选择" },
								new ChoiceListener() {

									@Override
									public void onChoice(String choice) {
										if (choice.equals("拍照")) {
											String sdcardPath = "";
											String sdcardStatus = Environment
													.getExternalStorageState();
											if (sdcardStatus
													.equals(Environment.MEDIA_MOUNTED)) {
												sdcardPath = Environment
														.getExternalStorageDirectory()
														.getAbsolutePath();
												sdcardPath = sdcardPath
														+ "/EduTrain/Camera/";
												File destDir = new File(
														sdcardPath);
												if (!destDir.exists()) {
													destDir.mkdirs();
												}
											}
											// 拍照保存路径为空时提示不能用
											if (StringUtils2
													.isEmpty(sdcardPath)) {
												ToastUtils
														.showToast(
																getApplicationContext(),
																"无法保存照片，请检查SD卡是否挂载");
												return;
											}
											String fileName = "EduTrain_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";

											cameraUri = Uri
													.fromFile(new File(
															sdcardPath,
															fileName));
											photoPath = sdcardPath
													+ fileName;
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													cameraUri);
											startActivityForResult(intent,
													1);
										} else if (choice.equals("从手机相册选择")) {
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_GET_CONTENT);
												intent.setType("image/*");
												startActivityForResult(Intent
														.createChooser(intent,
																"选择图片"), 2);
											} else {
												Intent pickIntent = new Intent(
														Intent.ACTION_PICK,
														android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												pickIntent.setType("image/*");
												startActivityForResult(
														Intent.createChooser(
																pickIntent, "选择图片"),
														2);
											}

										}
									}
								});
				break;

			// Disability certificate back, slot 4.
			case R.id.main_rd_discard2:
				photoType = 4;
				ListDialog
						.show(DisabilityAuthPhotoActivity.this, "更换证件",
								new String[] { "拍照", "从手机相册选择" },
								new ChoiceListener() {

									@Override
									public void onChoice(String choice) {
										if (choice.equals("拍照")) {
											String sdcardPath = "";
											String sdcardStatus = Environment
													.getExternalStorageState();
											if (sdcardStatus
													.equals(Environment.MEDIA_MOUNTED)) {
												sdcardPath = Environment
														.getExternalStorageDirectory()
														.getAbsolutePath();
												sdcardPath = sdcardPath
														+ "/EduTrain/Camera/";
												File destDir = new File(
														sdcardPath);
												if (!destDir.exists()) {
													destDir.mkdirs();
												}
											}
											// 拍照保存路径为空时提示不能用
											if (StringUtils2
													.isEmpty(sdcardPath)) {
												ToastUtils
														.showToast(
																getApplicationContext(),
																"无法保存照片，请检查SD卡是否挂载");
												return;
											}
											String fileName = "EduTrain_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";

											cameraUri = Uri
													.fromFile(new File(
															sdcardPath,
															fileName));
											photoPath = sdcardPath
													+ fileName;
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													cameraUri);
											startActivityForResult(intent,
													1);
										} else if (choice.equals("从手机相册选择")) {
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_GET_CONTENT);
												intent.setType("image/*");
												startActivityForResult(Intent
														.createChooser(intent,
																"选择图片"), 2);
											} else {
												Intent pickIntent = new Intent(
														Intent.ACTION_PICK,
														android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												pickIntent.setType("image/*");
												startActivityForResult(
														Intent.createChooser(
																pickIntent, "选择图片"),
														2);
											}

										}
									}
								});
				break;
				
			case R.id.tv_user_example:
				 // Builds the example-photo popup fresh on each tap and stores it in popupWindow
				 // so the close button case can dismiss it.
				 LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_userphoto_layout, null);
				 ImageView photoImage = (ImageView) ll.findViewById(R.id.img_user_photo);
				 TextView titleText = (TextView) ll.findViewById(R.id.tv_pop_title);
				 Button closeButton = (Button) ll.findViewById(R.id.btn_close);
				 // The same LayoutParams instance is applied to the image, the title and the close
				 // button, so all three share centring and margins.
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 params.gravity = Gravity.CENTER;
				 params.setMargins(0, 20, 30, 0);
				 photoImage.setLayoutParams(params);
				 photoImage.setScaleType(ImageView.ScaleType.CENTER);
				 titleText.setLayoutParams(params);
				 titleText.setPadding(20, 20, 20, 20);
				 closeButton.setLayoutParams(params);
				 closeButton.setHeight(80);
				 closeButton.setGravity(android.view.Gravity.CENTER);
				 closeButton.setPadding(150, 20, 150, 20);
				 // The close button reuses this listener, so its tap arrives at the btn_close case
				 // below.
				 closeButton.setOnClickListener(clickListener);
				 popupWindow =new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
				 popupWindow.setContentView(ll);
				 popupWindow.setFocusable(true);
				 popupWindow.setTouchable(true);
				 popupWindow.setOutsideTouchable(false);
				 // Dismissal by any route restores full window opacity, undoing the dimming
				 // applied when the popup opens.
				 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					 @Override
					 public void onDismiss() {
						 setWindowAlpha(1.0f);
					 }
				 });
                 int[] location = new int[2];
                 exampleText.getLocationOnScreen(location);
                 popupWindow.showAsDropDown(exampleText, 0, 0);   
                 // Dims the activity behind the popup to 40% opacity.
                 setWindowAlpha(0.4f);
				 break;
			// Only reachable from the popup's button, so popupWindow has already been created
			// here.
			case R.id.btn_close:
				popupWindow.dismiss();
				setWindowAlpha(1.0f);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user name is read once here and used by the detail lookup, the submit request and
		// every upload.
		appContext = (AppContext) getApplication();
		userName = appContext.loadUserInfo().getUserName();

		setContentView(R.layout.activity_user_auth_photo);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(clickListener);
		
		idCard1Image = (ImageView) findViewById(R.id.main_rd_idcard1);
		idCard1Image.setOnClickListener(clickListener);
		idCard2Image = (ImageView) findViewById(R.id.main_rd_idcard2);
		idCard2Image.setOnClickListener(clickListener);
		disableCard1Image = (ImageView) findViewById(R.id.main_rd_discard1);
		disableCard1Image.setOnClickListener(clickListener);
		disableCard2Image = (ImageView) findViewById(R.id.main_rd_discard2);
		disableCard2Image.setOnClickListener(clickListener);
		
		backButton = (LinearLayout) findViewById(R.id.iv_backlist);
		backButton.setOnClickListener(clickListener);
		exampleText = (TextView) findViewById(R.id.tv_user_example);
		exampleText.setOnClickListener(clickListener);

		// Local final copy for the thread below, which looks up the existing certificate details:
		// code 10000 sends message 1, any other code 0, an AppException -1.
		final String userName = this.userName;
		//获取原证件信息
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					DisabilityInfo dis = ApiRequests.getDisabilityDetail(
							appContext, userName);
					if (dis.getCode() == 10000) {
						msg.obj = dis;
						msg.what = 1;
					} else {
						msg.obj = dis;
						msg.what = 0;
					}
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				resultHandler.sendMessage(msg);
			}
		}.start();
		
		// Camera permission is requested after the lookup thread starts, so the two run
		// independently.
		PermissionUtils.requestCameraPermissions(DisabilityAuthPhotoActivity.this);
	}

	// 得到初始化信息过的处理
	final Handler resultHandler = new Handler() {
		// Created as a field during construction on the main thread, so messages posted by the
		// worker threads are handled on the UI thread.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Message 0 can come from the start-up lookup, when no progress dialog exists yet,
				// hence the null check.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(DisabilityAuthPhotoActivity.this,
						((BaseData) msg.obj).getMsg(), Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				((AppException) msg.obj).showErrorToast(DisabilityAuthPhotoActivity.this);
				break;
			case 1:
				DisabilityInfo dis=(DisabilityInfo) msg.obj;
				// An ispass value of 2 or more sends the user to UserAuthStateActivity with btype
				// "1" and closes this screen; both branches do the same, and values below 2 stay
				// on the upload screen.
				int idAuth= dis.data.getIspass();
				if(idAuth>=2)
				{
					if(idAuth==2)
					{
						Bundle b = new Bundle();
						Intent intent=new Intent(DisabilityAuthPhotoActivity.this,UserAuthStateActivity.class);
						b.putString("btype", "1");
						intent.putExtras(b);
						startActivity(intent);
						finish();
					}
					else
					{
						Bundle b = new Bundle();
						Intent intent=new Intent(DisabilityAuthPhotoActivity.this,UserAuthStateActivity.class);
						b.putString("btype", "1");
						intent.putExtras(b);
						startActivity(intent);
						finish();
					}
				}
				break;
			case 3:
				// Only the submit thread sends code 3, and submit always creates progressDialog
				// first.
				progressDialog.cancel();
				Toast.makeText(DisabilityAuthPhotoActivity.this,
						getString(R.string.submit_sucess), Toast.LENGTH_SHORT)
						.show();
				Bundle bundle = new Bundle();
				Intent intent=new Intent(DisabilityAuthPhotoActivity.this,UserAuthStateActivity.class);
				bundle.putString("btype", "1");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			default:
				// Codes other than 0, -1, 1 and 3 are treated as a BaseData carrying a message.
				Toast.makeText(DisabilityAuthPhotoActivity.this,
						((BaseData) msg.obj).getMsg(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};
	
	// 设置添加屏幕的背景透明度
	private void setWindowAlpha(float alpha) {
		// Changes the alpha of this activity's whole window; 1.0 is fully opaque, and smaller
		// values dim it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Launches the system crop action on the given image and points its output at a new file in
	 * PHOTO_DIR, recording cropPath, cropFile and cropUri for the upload step.
	 */
	private void startCrop(Uri source) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		String sdcardstatus = Environment.getExternalStorageState();
		// Remains null when storage is not mounted; the crop activity is then started with a null
		// output extra after the toast.
		Uri target = null;
		if (sdcardstatus.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(PHOTO_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 时间命名，防止重复
			String fileName = "EduTrain_crop_"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

			// 文件路径
			String path = BitmapStorageUtils.uriToSdcardPath(source);
			// A file-scheme path is tried first, then a media-store lookup for content Uris such
			// as gallery picks.
			if(StringUtils2.isEmpty(path)){
				path = BitmapStorageUtils.getPathFromMediaUri(DisabilityAuthPhotoActivity.this, source);
			}
			String extension = FileUtils.getFileExtension(path);
			// The crop file keeps the source's extension, and jpg is used when none can be read.
			if(StringUtils2.isEmpty(extension)){
				// 无法获取扩展名的异常情况
				extension = "jpg";
			}
			// 裁剪后的图片名称
			path = fileName + "." + extension;
			cropPath = PHOTO_DIR + path;

			cropFile = new File(cropPath);
			cropUri = Uri.fromFile(cropFile);
			target = cropUri;
		} else {
			ToastUtils.showToast(getApplicationContext(),
					"无法保存上传的头像，请检查SD卡是否挂载");
		}
		// Requests cropping with the given aspect and output size, scaling up smaller sources.
		intent.putExtra("output", target);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1.5);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// Request code 0 marks a finished crop, which triggers the upload.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent)
	{
		// Results other than RESULT_OK, such as a cancelled camera, picker or crop, are ignored
		// and leave the slot unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode){
				case 0:
					// The slot is captured now so a later tap on another image, which changes
					// photoType, cannot redirect this upload or its display.
					final int type = photoType;
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(loadingDialog != null){
								loadingDialog.dismiss();
							}
							
							// Message 2 carries the server response; the slot's bitmap is reloaded
							// from its key, which shows the new thumbnail only if the upload
							// reached code 10000 and saved it.
							if(msg.what == 2 && msg.obj != null){
								headimg img = (headimg)msg.obj;
								// 成功，头像重新显示已上传的
								ToastUtils.showToast(DisabilityAuthPhotoActivity.this, img.getMsg());
								Bitmap bitmap;
								switch (type) {
								case 1:
									bitmap= ImageFileUtils.loadBitmap(appContext, "IdCardPic1");
									idCard1Image.setImageBitmap(bitmap);
									break;
								case 2:
									bitmap= ImageFileUtils.loadBitmap(appContext, "IdCardPic2");
									idCard2Image.setImageBitmap(bitmap);
									break;
								case 3:
									bitmap= ImageFileUtils.loadBitmap(appContext, "DisableCardPic1");
									disableCard1Image.setImageBitmap(bitmap);
									break;
								case 4:
									bitmap= ImageFileUtils.loadBitmap(appContext, "DisableCardPic2");
									disableCard2Image.setImageBitmap(bitmap);
									break;

								default:
									break;
								}
							} else if(msg.what == -1 && msg.obj != null){
								// 上传失败
								((AppException)msg.obj).showErrorToast(DisabilityAuthPhotoActivity.this);
							}
						}
					};
					// The progress dialog is shown only when loadingDialog has been assigned.
					if(loadingDialog != null){
						// 弹出上传头像进度显示
						loadingDialog.setMessage("正在上传头像···");
						loadingDialog.show();
					}
					// 开启子线程进行图片上传与显示
					new Thread(){

						@Override
						public void run() {
							String key = null;
							// The thumbnail is loaded from the crop file written by the crop
							// activity; if the file is missing or cannot be decoded the thread
							// returns without sending a message, so the handler never runs.
							headBitmap = null;
							// 根据裁剪图保存路径获取缩略图
							if (!StringUtils.isEmpty(cropPath)
									&& cropFile.exists()) {
								headBitmap = BitmapStorageUtils
										.loadThumbnail(cropPath);
							}

							if (headBitmap == null) {
								return;
							}

							Message msg = new Message();
							try {
								headimg img = null;
								// Each slot uploads cropFile under its own field name into the
								// same table, and the same name becomes the local storage key.
								switch (type) {
								case 1:
									img = ApiRequests.uploadCertImage(appContext,"username='"+userName+"'","sign_DisabilityInfo","IdCardPic1",cropFile);
									key = "IdCardPic1";
									break;
								case 2:
									img = ApiRequests.uploadCertImage(appContext,"username='"+userName+"'","sign_DisabilityInfo","IdCardPic2",cropFile);
									key = "IdCardPic2";
									break;
								case 3:
									img = ApiRequests.uploadCertImage(appContext,"username='"+userName+"'","sign_DisabilityInfo","DisableCardPic1",cropFile);
									key = "DisableCardPic1";
									break;
								case 4:
									img = ApiRequests.uploadCertImage(appContext,"username='"+userName+"'","sign_DisabilityInfo","DisableCardPic2",cropFile);
									key = "DisableCardPic2";
									break;
								}
								// The thumbnail is saved locally only on code 10000; submit later
								// checks these same keys.
								if (img != null && img.getCode() == 10000) {
									BitmapStorageUtils
											.saveBitmapToInternal(
													DisabilityAuthPhotoActivity.this,
													key,
													headBitmap);
								}
								// Message 2 is sent whatever the response code, leaving the
								// handler to toast the server's message.
								msg.what = 2;
								msg.obj = img;
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							} catch (IOException e) {
								e.printStackTrace();
								msg.what = -1;
								// IO errors are wrapped so the handler only has to deal with
								// AppException.
								msg.obj = AppException.fromException(e);
							}
							handler.sendMessage(msg);
						}

					}.start();
				break;
			case 1:
				// The camera wrote straight to cameraUri, so the result intent is not read.
				startCrop(cameraUri);
				break;
			case 2:
				// A gallery pick returns its image Uri as the result's data.
				startCrop(imageReturnIntent.getData());
				break;
			}
		}
	}
}
