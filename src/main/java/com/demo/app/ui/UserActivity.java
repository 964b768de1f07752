/*
 * Builds the user profile screen as a Fragment. It fills the name, avatar, visit icon and a
 * message preview, and sends each tap either to another screen or to a background request. Network
 * calls run on plain threads that post a Message whose what code (2, 3, 5 or -1) the handler field
 * switches on. Changing the avatar is a chain through onActivityResult: a camera result (request
 * 1) or gallery result (request 2) goes to cropImage, and the crop result (request 0) is loaded,
 * uploaded and shown. cameraUri, cropPath, cropFile and croppedBitmap carry state between these
 * steps, so each must be set before the step that reads it.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.ServiceUtils;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.MessageInfo;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.bean.headimg;
import com.demo.app.common.BitmapStorageUtils;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.DateUtils;
import com.demo.app.common.FileUtils;
import com.demo.app.common.ImageFileUtils;
import com.demo.app.common.ImageLoader;
import com.demo.app.common.PermissionUtils;
import com.demo.app.common.StringUtils;
import com.demo.app.common.StringUtils2;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.ListDialog;
import com.demo.app.widget.LoadingDialog;
import com.sjin.sign.demo.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserActivity extends Fragment {
    
	/**
	 * Built once when the class loads, from the external storage root; cropImage creates the
	 * directory when it is missing and names each cropped file inside it.
	 */
	private static final String portraitDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SignUserApp/Portrait/";
	
	private View 				rootView;
	AppContext 					appContext;
	private ImageLoader 		imageLoader;
	private boolean 			needsRefresh;
	private RadioButton			openButton;
	private RadioButton 		settingButton, shareButton, helpButton, authButton, lawButton;
	ImageView 					headImage;
	private ImageView 			visitImage;
	private RadioButton 		recordButton;
	private TextView 			usernameText, msgText;
	private LinearLayout 		advLayout;
	/**
	 * Set in two places: the checkUserLogin callback stores it with slashes turned into dashes,
	 * and handler case 5 stores the current time after a successful visit. The visit click reads
	 * it to decide whether to send a request.
	 */
	private String 				lastVisitTime;
	/**
	 * userType and passState hold the values from the latest auth reply and are read only by
	 * handler case 3.
	 */
	private int 				userType;
	private int 				passState;
	/**
	 * The file URI the crop activity is told to write to; set to null when external storage is not
	 * mounted.
	 */
	private Uri 				cropUri;
	/**
	 * Filled by handler case 2. The advert click opens only its first entry and does nothing while
	 * the list is empty.
	 */
	private List<MessageInfo.MessageInfoList.MessageInfoModel> msgList = new ArrayList<MessageInfo.MessageInfoList.MessageInfoModel>();
	
	UserInfo.UserInfoModel userInfo;
	ImageView levelImage;
	/**
	 * Set just before the camera starts. The camera result is read from this file, so request 1 in
	 * onActivityResult crops cameraUri rather than the returned Intent.
	 */
	Uri cameraUri;
	String cameraPath;
	/**
	 * Every show and dismiss goes through a null check, so the upload path runs the same whether
	 * or not a dialog is set.
	 */
	LoadingDialog loadingDialog;
	/**
	 * cropFile and cropPath are set by cropImage and read by the upload thread; croppedBitmap is
	 * set by that thread and read by uploadHandler to draw the round avatar.
	 */
	File cropFile;
	String cropPath;
	Bitmap croppedBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_user, null);
		appContext = (AppContext)getActivity().getApplication();
		// Without a network the bare view is returned at once: no listeners, image loader or user
		// info are set up, so taps on this view do nothing.
		if (!appContext.isNetworkAvailable()) {
			ToastUtils.showToast(getActivity(), "\u5f53\u524d\u7f51\u7edc\u4fe1\u53f7\u5dee\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u94fe\u63a5\u7f51\u7edc\uff01");
			return rootView;
		}
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.teacher_logo));
		// The service is initialised, then bound to the host activity, and permissions are
		// requested, all before any view is wired.
		ServiceUtils.init();
		ServiceUtils.bind(getActivity());
		PermissionUtils.requestAllPermissions(getActivity());
		
		needsRefresh = false;
		// userInfo is read by almost every later step, including the click listener and the upload
		// thread, so it must be loaded before any of them can run.
		userInfo = appContext.loadUserInfo();
		final String ufrom = userInfo.getUserId();
		
		// Fetches the message list off the main thread. Code 10000 posts what 2, which fills the
		// preview; any other code posts what 0, which the handler's default ignores; an
		// AppException posts -1, which shows an error toast.
		new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						MessageInfo mInfo = ApiRequests.getMessageList(appContext, ufrom, 0, 1, 2);
						if (mInfo.getCode() == 10000) {
							msg.what = 2;
							msg.obj = mInfo;
						}
						else {
							msg.what = 0;
							msg.obj = mInfo;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
		}.start();
		
		headImage 		= (ImageView) rootView.findViewById(R.id.iv_my_head);
		headImage.setOnClickListener(clickListener);
		usernameText 	= (TextView) rootView.findViewById(R.id.tv_username);
		usernameText.setText(userInfo.getUserName());
		// The avatar is fetched only when a photo address is set; otherwise the layout's own image
		// stays.
		if(!StringUtils.isEmpty(userInfo.getPhoto())){
			imageLoader.display(userInfo.getPhoto(), headImage);
		}

		//会员等级
		levelImage = (ImageView) rootView.findViewById(R.id.img_user_level);

		visitImage 		= (ImageView) rootView.findViewById(R.id.img_visit);
		visitImage.setOnClickListener(clickListener);
		msgText 		= (TextView) rootView.findViewById(R.id.tv_user_msg);
		advLayout 		= (LinearLayout) rootView.findViewById(R.id.ll_adv);
		advLayout.setOnClickListener(clickListener);                                  	//.. 这里弹出广告页
		recordButton 	= (RadioButton) rootView.findViewById(R.id.user_rd_record);
		recordButton.setOnClickListener(clickListener);           						//.. 这里是点击后 records用户记录
		openButton      = (RadioButton) rootView.findViewById(R.id.user_rd_open);
        
		// For user type 3 the open button gets the interpreter icon and another label. setBounds
		// is needed because setCompoundDrawables draws a drawable at its current bounds, which
		// would be empty otherwise.
		if(userInfo.getUserType() == 3){
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.interpreter);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			openButton.setCompoundDrawables(null, drawable, null, null);
			openButton.setText(getActivity().getResources().getString(R.string.user_elecmoney_log));
			CommonUtils.getTeacherDetail(userInfo.getUserName(),
					new CommonUtils.TeacherInfoCallback() {
				@Override
				public void onTeacherInfo(TeacherInfo mInfo) {
					// The star of the first teacher returned picks the level badge; for example
					// star 3 shows huiyuan3, and any value outside 1 to 5 leaves the badge
					// unchanged.
					int level = mInfo.data.teachers.get(0).getStar();
					switch (level) {
					case 1:
						levelImage.setImageResource(R.drawable.huiyuan1);
						break;
					case 2:
						levelImage.setImageResource(R.drawable.huiyuan2);
						break;
					case 3:
						levelImage.setImageResource(R.drawable.huiyuan3);
						break;
					case 4:
						levelImage.setImageResource(R.drawable.huiyuan4);
						break;
					case 5:
						levelImage.setImageResource(R.drawable.huiyuan5);
						break;
					default:
						break;
					}
				}
			});
		}
		// The listener is attached for every user type; the click handler itself chooses the
		// target screen by type.
		openButton.setOnClickListener(clickListener);

		authButton 		= (RadioButton) rootView.findViewById(R.id.user_rd_auth);
		authButton.setOnClickListener(clickListener);

		lawButton 		= (RadioButton) rootView.findViewById(R.id.main_rd_law);
		lawButton.setOnClickListener(clickListener);

		helpButton 		= (RadioButton) rootView.findViewById(R.id.main_rd_help);
		helpButton.setOnClickListener(clickListener);

		shareButton 	= (RadioButton) rootView.findViewById(R.id.main_rd_share);
		shareButton.setOnClickListener(clickListener);

		settingButton 	= (RadioButton) rootView.findViewById(R.id.main_rd_setting);
		settingButton.setOnClickListener(clickListener);
		
		//查询签到数据
		CommonUtils.checkUserLogin(getActivity(), appContext, userInfo,
				new CommonUtils.UserInfoCallback() {
					@Override
					public void onUserInfo(UserInfo.UserInfoModel uInfo) {
						// Replacing slashes with dashes puts the value into the form
						// DateUtils.isToday is given here.
						lastVisitTime = uInfo.getVisitNumLastTime().replace("/", "-");
						// A visit already made today shows the visited icon and disables the view,
						// so no second visit request can start from it.
						if(DateUtils.isToday(lastVisitTime)){
							visitImage.setImageResource(R.drawable.visited_ico);
							visitImage.setEnabled(false);
						}else{
							visitImage.setImageResource(R.drawable.visit_ico);
							visitImage.setEnabled(true);
						}
					}
				});
		return rootView;
	}

	/**
	 * One listener serves every clickable view here and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_my_head:
			    // onChoice compares the picked string with these same literals, so each item must
			    // match its check exactly.
			    final String[] items = { "\u62cd\u7167", "\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9" };
                ListDialog.show(getActivity(), "\u66f4\u6362\u5934\u50cf", items,
                		new ListDialog.ChoiceListener() {
							@Override
							public void onChoice(String sChoice) {
								if(sChoice.equals("\u62cd\u7167")){
									// cameraDir stays empty when storage is not mounted, and that
									// empty value is what leads to the toast branch below.
									String cameraDir = "";
									if(Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)){
										cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath()
												+ "/EduTrain/Camera/";
										File destDir = new File(cameraDir);
										if(!destDir.exists()){
											destDir.mkdirs();
										}
									}
									if(StringUtils2.isEmpty(cameraDir)){
										ToastUtils.showToast(getActivity().getApplicationContext(), 
												"\u65e0\u6cd5\u4fdd\u5b58\u7167\u7247\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d");
									}else{
										// The time stamp goes down to seconds, so two photos taken
										// in the same second get the same file name.
										String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						                		.format(new Date());
						                String fileName = "EduTrain_"+timeStamp+".jpg";
						                // The output file is fixed through EXTRA_OUTPUT, and
						                // request code 1 brings the result back to
						                // onActivityResult, which crops this URI.
						                cameraUri = Uri.fromFile(new File(cameraDir, fileName)); 
						                cameraPath = cameraDir.concat(fileName);
						                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); 
						                startActivityForResult(camera, 1);
									}
								}else if(sChoice.equals("\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9")){
									// 创建Intent，用于选择图片
									if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
										// Below KitKat the picker uses ACTION_GET_CONTENT; from
										// KitKat on it uses ACTION_PICK on the external image
										// store. Both use request code 2, whose returned URI is
										// then cropped.
										Intent picture = new Intent();
										picture.setAction(Intent.ACTION_GET_CONTENT);
										picture.setType("image/*"); 
										startActivityForResult(Intent.createChooser(picture,"\u9009\u62e9\u56fe\u7247"),
												2);
									}else{
										Intent picture = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
										picture.setType("image/*"); 
										startActivityForResult(Intent.createChooser(picture,"\u9009\u62e9\u56fe\u7247"),
												2);
									}
								}
							}
						});
				break;
			case R.id.img_visit:
				// A visit request is sent only when the last visit was not today. Case 5 then sets
				// lastVisitTime to now, so later taps send nothing even though the view stays
				// enabled.
				if(!DateUtils.isToday(lastVisitTime)){
					final String userId = userInfo.getUserId();
					new Thread(){
						public void run() {
							Message msg = new Message();
							try {
								// The reply is posted as what 5 whatever its code; handler case 5
								// checks for 10000 itself.
								msg.obj = ApiRequests.getVisitInfo(appContext, userId);
								msg.what = 5;
							} catch (AppException e) {
								msg.obj = e;
								msg.what = -1;
							}
							handler.sendMessage(msg);
						}
					}.start();
				}
				break;
			case R.id.user_rd_record:
				// Declared inside the switch, this variable is also assigned and used by the later
				// cases.
				Intent intent = null;
				if(userInfo.getUserType() == 3){
					intent = new Intent(getActivity(), TeacherRecordActivity.class);
				}else{
					intent = new Intent(getActivity(), UserRecordActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.user_rd_open:
				if(userInfo.getUserType() == 3){
					intent = new Intent(getActivity(), UserWithdrawActivity.class);
					startActivity(intent);
				}else {
					intent = new Intent(getActivity(), UserOpenActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.user_rd_auth:
				// Fetches fresh user info with the stored token. Code 10000 posts what 3, which
				// picks the auth screen; any other code posts what 0 and is ignored.
				new Thread(){
					public void run() {
						Message msg = new Message();
						try {
							UserInfo uInfo = ApiRequests.getUserInfo(appContext, userInfo.getToken(), userInfo.getUserName());
							if (uInfo.getCode() == 10000) {
								msg.what = 3;
								msg.obj = uInfo;
							}
							else{
								msg.what = 0;
								msg.obj = uInfo;
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
				break;
			case R.id.ll_adv:
				// no message loaded yet, nothing to show
				if (msgList.isEmpty()) {
					break;
				}
				Intent detailIntent = new Intent();
				Bundle mBundle = new Bundle();
				detailIntent.setClass(getActivity(), MsgDetailActivity.class);
				mBundle.putSerializable("MsgInfo", msgList.get(0)); 
		        detailIntent.putExtras(mBundle);  
		        startActivity(detailIntent);
				break;
			case R.id.main_rd_law:
				intent = new Intent(getActivity(), LawActivity.class);
				startActivity(intent);
				break;
			case R.id.main_rd_help:
				intent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.main_rd_share:
				// Sharing only shows a toast.
				ToastUtils.showToast(getActivity(), "\u6b64\u6a21\u7248\u6b63\u5728\u5efa\u8bbe\u4e2d");
				break;
			case R.id.main_rd_setting:
				intent = new Intent(getActivity(), SystemActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Created with no Looper argument while the fragment is constructed, so it is bound to the
	 * looper of the constructing thread, and every post from the worker threads runs there.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Intent intent = null;
			Bundle bundle = null;
			switch (msg.what) {
				case 2:
					MessageInfo mInfo = (MessageInfo) msg.obj;
					List<MessageInfo.MessageInfoList.MessageInfoModel> posts = mInfo.data.msgs;
					// Messages are added only when pagecount is above zero. The preview is the
					// first message passed through StringUtils.truncate with 42 and then given
					// "...". If that step throws, msgStr stays empty and the text view is cleared.
					if(mInfo.data.pagecount > 0){
						msgList.addAll(posts);
						String msgStr = "";
						try{
							msgStr = StringUtils.truncate(posts.get(0).getMsg(), 42) + "...";
						}catch(Exception e){
							e.printStackTrace();
						}
						msgText.setText(msgStr);
					}
					break;
				case 3:
					UserInfo uInfo = (UserInfo) msg.obj;
					// Auth routing works on userType and passState. Types 1, 3 and 4 each pick a
					// screen for pass states 0 to 3, and any other pass state goes to the fail
					// screen. Pass state 2 always opens the state screen with btype "1". An
					// unlisted user type goes to DisabilityAuthPhotoActivity whatever its pass state.
					userType = uInfo.data.getUserType();
					passState = uInfo.data.getIsPass();
					switch (userType) {
					case 1:
						switch (passState) {
						case 0:
							intent = new Intent(getActivity(), DisabilityAuthPhotoActivity.class);
							break;
						case 1:
							intent = new Intent(getActivity(), DisabilityAuthPhotoActivity.class);
							break;
						case 2:
							bundle = new Bundle();
							intent = new Intent(getActivity(), UserAuthStateActivity.class);
							bundle.putString("btype", "1");
							intent.putExtras(bundle);
							break;
						case 3:
							intent = new Intent(getActivity(), UserAuthSuccessActivity.class);
							break;
						default:
							intent = new Intent(getActivity(), UserAuthFailActivity.class);
							break;
						}
						break;
					case 3:
						switch (passState) {
						case 0:
							intent = new Intent(getActivity(), TeacherAuthActivity.class);
							break;
						case 1:
							intent = new Intent(getActivity(), TeacherAuthPhotoActivity.class);
							break;
						case 2:
							bundle = new Bundle();
							intent = new Intent(getActivity(), UserAuthStateActivity.class);
							bundle.putString("btype", "1");
							intent.putExtras(bundle);
							break;
						case 3:
							intent = new Intent(getActivity(), UserAuthSuccessActivity.class);
							break;
						default:
							intent = new Intent(getActivity(), UserAuthFailActivity.class);
							break;
						}
						break;
						// Though indented more deeply, this case belongs to the outer userType
						// switch, not to the passState switch above it.
						case 4:
							switch (passState) {
							case 0:
								intent = new Intent(getActivity(), UnitAuthActivity.class);
								break;
							case 1:
								intent = new Intent(getActivity(), UnitAuthPhotoActivity.class);
								break;
							case 2:
								bundle = new Bundle();
								intent = new Intent(getActivity(), UserAuthStateActivity.class);
								bundle.putString("btype", "1");
								intent.putExtras(bundle);
								break;
							case 3:
								intent = new Intent(getActivity(), UserAuthSuccessActivity.class);
								break;
							default:
								intent = new Intent(getActivity(), UserAuthFailActivity.class);
								break;
							}
							break;
					default:
						intent = new Intent(getActivity(), DisabilityAuthPhotoActivity.class);
						break;
					}
					// Every branch above assigns intent, so startActivity always receives a target
					// here.
					startActivity(intent);
					break;
				case 5:
					BaseData mData = (BaseData) msg.obj;
					// Only code 10000 changes the icon and the stored visit time; any other code
					// leaves both as they were.
					if(mData.getCode() == 10000){
						visitImage.setImageResource(R.drawable.visited_ico);
						lastVisitTime = DateUtils.currentDateTime();
						ToastUtils.showToast(getActivity(), "\u7b7e\u5230\u6210\u529f");
					}
					break;
				case -1:
					((AppException) msg.obj).showErrorToast(getActivity());
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Chooses an output file under portraitDir, named with a time stamp and the source's
	 * extension, then starts the system crop activity with request code 0 so that onActivityResult
	 * uploads the result.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
        if(Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED)){
			File uploadDir = new File(portraitDir);
			if(!uploadDir.exists()){
				uploadDir.mkdirs();
			}
    		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    		// The source path is first read as a direct storage path and then looked up through
    		// the media store; here it is used only to take its extension.
    		String path = BitmapStorageUtils.uriToSdcardPath(uri);
    		if(StringUtils2.isEmpty(path)) {
    			path = BitmapStorageUtils.getPathFromMediaUri(getActivity(), uri);
    		}
    		String extension = FileUtils.getFileExtension(path);
    		// For example, a source ending in .png gives EduTrain_crop_ followed by the time stamp
    		// and .png, while a source with no extension gets .jpg.
    		if (StringUtils2.isEmpty(extension)) {
    			extension = "jpg";
    		}
            String fileName = "EduTrain_crop_"+timeStamp+"."+extension;
            cropPath = portraitDir.concat(fileName);
            cropFile = new File(cropPath);
            cropUri = Uri.fromFile(cropFile);
  		} else {
  			ToastUtils.showToast(getActivity().getApplicationContext(), 
  					"\u65e0\u6cd5\u4fdd\u5b58\u4e0a\u4f20\u7684\u5934\u50cf\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d");
  			cropUri = null;
  		}
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("crop", "true");
    	// aspectX aspectY 是宽高的比例
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
    	intent.putExtra("outputY", 200);
    	// scale and scaleUpIfNeeded ask the cropper to scale the selection to the 200 by 200
    	// output, including when the selection is smaller.
    	intent.putExtra("scale", true);
    	intent.putExtra("scaleUpIfNeeded", true);
    	startActivityForResult(intent, 0);
	}
	
	/**
	 * Request 1 (camera) and request 2 (gallery) each feed cropImage, and request 0 (crop) starts
	 * the upload, so one avatar change passes through here twice.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped here.
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case 0:
			// Created on the main thread inside this callback, so its handleMessage runs there. It
			// receives what 1 with the server reply or what -1 with an AppException.
			final Handler uploadHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(loadingDialog!=null) loadingDialog.dismiss();
					// When what is 1 but obj is null, the dialog is dismissed and nothing else
					// happens.
					if(msg.what == 1 && msg.obj != null) {
						headimg bResponse = (headimg) msg.obj;
						ToastUtils.showToast(getActivity(), bResponse.getMsg());
						// On code 1 the path the server returns is stored under "user.photo", and the
						// head view then shows the cropped bitmap clipped to a circle.
						if (bResponse.getCode() == 1) {
							appContext.saveConfig("user.photo", bResponse.data.getFilepath());
							Bitmap bitmap = ImageFileUtils.cropToCircle(croppedBitmap);
							headImage.setImageBitmap(bitmap);
						}
					} else if (msg.what == -1 && msg.obj != null) {
						((AppException) msg.obj).showErrorToast(getActivity());
					}
				}
			};
			
			if(loadingDialog!=null){
				loadingDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u5934\u50cf\u00b7\u00b7\u00b7");
				loadingDialog.show();
			}
			
			new Thread(){
				public void run() {
					// cropPath is read once when the thread starts.
					String imagePath = cropPath;
					croppedBitmap = null;
					
					if (!StringUtils.isEmpty(imagePath)) {
						// The bitmap is loaded only when the cropped file exists. When no bitmap
						// loads, the thread ends without posting, so uploadHandler never runs for
						// this result.
						if (cropFile.exists()) {
							croppedBitmap = BitmapStorageUtils.loadThumbnail(imagePath);
						}
					}
					if(croppedBitmap != null) {
						Message msg = new Message();
						try {
							String userId = userInfo.getUserId();
							headimg hResponse = ApiRequests.uploadHeadImage(appContext, 
									userId, cropFile);
							// A local copy is written to internal storage only when the server
							// answers with code 1, using the cropped file's name.
							if(hResponse!=null && hResponse.getCode()==1){
								// 保存应用程序头像目录
						    	String portraitName = FileUtils.getFileName(cropPath);
								BitmapStorageUtils.saveBitmapToInternal(getActivity(), portraitName, croppedBitmap);
							}
							msg.what = 1;
							msg.obj = hResponse;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						} catch (IOException e) {
							e.printStackTrace();
							msg.what = -1;
							// The IOException is wrapped so that uploadHandler's -1 branch can
							// treat it like any AppException.
							msg.obj = AppException.fromException(e);
						}
						uploadHandler.sendMessage(msg);
						
					}
				}
			}.start();
			
			break;
		case 1:
            // Camera results come back through the saved cameraUri, not through the data Intent.
            cropImage(cameraUri);
			break;
		case 2:
			// The gallery returns the chosen image's URI in the result Intent, and that URI is
			// passed straight to the cropper.
			cropImage(data.getData());
			break;
		}
	}
}
