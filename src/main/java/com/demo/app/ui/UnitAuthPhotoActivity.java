/*
 * Lets the user attach a license photo and then submit a unit certification request. Tapping the
 * image offers camera or gallery; either result goes to the system crop activity, and the crop
 * comes back on request code 0. The cropped file is then uploaded on a worker thread, and on
 * success it is stored locally under the key "LicensePic". Submitting first checks that key, then
 * calls the unit-info API on another thread. Both background threads report back through Handlers,
 * which close the progress UI and route the outcome on the main thread.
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
import com.demo.app.bean.headimg;
import com.demo.app.common.BitmapStorageUtils;
import com.demo.app.common.FileUtils;
import com.demo.app.common.ImageFileUtils;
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
import java.util.Date;

/**
 * 实名认证-证件图片提交页面
 *
 */
public class UnitAuthPhotoActivity extends Activity {

    /**
     * Computed once when the class loads, so it keeps whatever external storage root existed then;
     * crop outputs are written here.
     */
    private static final String PORTRAIT_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/SignUserApp/Portrait/";

    private Button submitButton;
    private LinearLayout backLayout;
    private TextView  exampleText;
    private ImageView licenseImage;

    /**
     * Recreated on every tap of the example text; the close button inside its layout dismisses
     * whichever instance was shown last.
     */
    private PopupWindow popupWindow;

    LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;//等待进度框

    /**
     * Filled when the camera is launched; cameraUri is passed to cropImage when request code 1
     * returns.
     */
    String cameraPath;
    Uri cameraUri;

    /**
     * cropUri is the crop activity's EXTRA_OUTPUT target, and cropFile/cropPath point at the same
     * file; the upload thread reads them after request code 0 returns.
     */
    private Uri cropUri;
    Bitmap cropBitmap;
    File  cropFile;
    String cropPath;

    /**
     * Chooses which document the upload and refresh code targets; only value 1 (the license
     * picture) is handled by the switches below.
     */
    public int pickMode = 1;

    private AppContext appContext;

    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        // The user name is read once here and later embedded in both the submit request and the
        // upload's where-clause.
        userName=appContext.loadUserInfo().getUserName();

        setContentView(R.layout.activity_unit_auth_photo);
        // Camera permission is requested up front because the camera option launches
        // ACTION_IMAGE_CAPTURE with a file output.
        PermissionUtils.requestCameraPermissions(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // One shared listener serves all four views and dispatches on the view id.
        submitButton.setOnClickListener(clickListener);
        licenseImage=(ImageView)findViewById(R.id.main_rd_license);
        licenseImage.setOnClickListener(clickListener);
        backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
        backLayout.setOnClickListener(clickListener);
        exampleText = (TextView) findViewById(R.id.tv_user_example);
        exampleText.setOnClickListener(clickListener);

    }
    // 设置屏幕透明度
    private void setWindowAlpha(float alphaValue) {
        // Changes the alpha of this activity's whole window; it is used to dim the page behind the
        // example popup (0.4) and to restore it (1.0).
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alphaValue;
        getWindow().setAttributes(params);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.tv_user_example:
                    // Each tap inflates a new example layout, so the same LayoutParams instance is
                    // applied to the image, title and close button.
                    LinearLayout layoutView = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_userphoto_layout, null);
                    ImageView photoImage = (ImageView) layoutView.findViewById(R.id.img_user_photo);
                    TextView textView = (TextView) layoutView.findViewById(R.id.tv_pop_title);
                    Button button = (Button) layoutView.findViewById(R.id.btn_close);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.setMargins(0, 20, 30, 0);
                    photoImage.setLayoutParams(layoutParams);
                    photoImage.setScaleType(ImageView.ScaleType.CENTER);
                    textView.setLayoutParams(layoutParams);
                    textView.setPadding(20, 20, 20, 20);
                    button.setLayoutParams(layoutParams);
                    button.setHeight(80);
                    button.setGravity(Gravity.CENTER);
                    button.setPadding(150, 20, 150, 20);
                    // The close button inside the popup reuses this listener, and the btn_close
                    // case handles it.
                    button.setOnClickListener(clickListener);
                    popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setContentView(layoutView);
                    // Being focusable, the popup takes the touches while shown; outside touches do
                    // not dismiss it, so only the close button or Back closes it.
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Restores full opacity however the popup is dismissed, not only via
                            // the close button.
                            setWindowAlpha(1.0f);
                        }
                    });

                    int[] location = new int[2];
                    exampleText.getLocationOnScreen(location);
                    // Anchors the popup directly below the example text with no offset.
                    popupWindow.showAsDropDown(exampleText, 0, 0);
                    setWindowAlpha(0.4f);
                    break;
                case R.id.btn_submit:
                    // The license must already exist under the local "LicensePic" key, which is
                    // saved only after a successful upload in onActivityResult.
                    Bitmap licenseBitmap = ImageFileUtils.loadBitmap(appContext, "LicensePic");
                    if (licenseBitmap == null) {
                        Toast.makeText(UnitAuthPhotoActivity.this, getString(R.string.license_empty), Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // Indeterminate and not cancelable, so the user waits until the handler
                        // cancels it.
                        progressDialog = ProgressDialog.show(UnitAuthPhotoActivity.this, null, "正在处理，请稍候...", true, false);
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                try {
                                    // Every field argument is empty except the user name and the
                                    // "cert" action string.
                                    BaseData baseData = ApiRequests.getUnitInfo(appContext,userName, "","", "", "","cert");
                                    // Code 10000 maps to what=3 (success); any other code maps to
                                    // what=0, which the handler's default branch treats as a
                                    // BaseData carrying a message.
                                    if (baseData.getCode() == 10000) {
                                        msg.obj = baseData;
                                        msg.what = 3;
                                    } else {
                                        msg.obj = baseData;
                                        msg.what = 0;
                                    }
                                } catch (AppException e) {
                                    // Exceptions travel as msg.obj with what=-1 so the UI thread
                                    // can show the error toast.
                                    msg.obj = e;
                                    msg.what = -1;
                                }
                                // The handler was created on the main thread, so this handoff
                                // moves result handling off the worker thread.
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                    break;
                case R.id.main_rd_license:
                    // Marks the next upload as the license picture before either source is chosen.
                    pickMode = 1;
                    ListDialog.show(UnitAuthPhotoActivity.this, "更换证件", new String[]{"拍照", "从手机相册选择"}, new ListDialog.ChoiceListener() {
                        @Override
                        public void onChoice(String text) {
                            if (text.equals("拍照")) {
                                String path = "";

                                // Example: if storage is not mounted, path stays empty and the
                                // empty check below aborts with a toast.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EduTrain/Camera/";
                                    File dirFile = new File(path);
                                    if (!dirFile.exists()) {
                                        dirFile.mkdirs();
                                    }
                                }
                                if (StringUtils2.isEmpty(path)) {
                                    ToastUtils.showToast(getApplicationContext(), "无法保存照片，请检查SD卡是否挂载");
                                    return;
                                }
                                // A timestamp at one-second resolution names the photo, e.g.
                                // EduTrain_20240101120000.jpg; two shots in the same second would
                                // reuse the name.
                                String fileName = "EduTrain_" + new SimpleDateFormat(
                                        "yyyyMMddHHmmss").format(new Date()) + ".jpg";
                                cameraUri = Uri.fromFile(new File(path, fileName));
                                cameraPath = path + fileName;
                                // 调用系统的拍照功能
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                // Request code 1; the camera writes the full image to cameraUri
                                // rather than returning it in the result intent.
                                startActivityForResult(intent, 1);

                            } else if (text.equals("从手机相册选择")) {
                                // Below KitKat the generic GET_CONTENT chooser is used; newer
                                // versions pick directly from the external image store. Both
                                // return on request code 2 with the image Uri in the result data.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("image/*");
                                    startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
                                }
                            }
                        }
                    });
                    break;
                case R.id.btn_close:
                    // Dismissing also fires the popup's dismiss listener, which restores alpha
                    // again; the extra call is harmless.
                    popupWindow.dismiss();
                    setWindowAlpha(1.0f);
                    break;
            }
        }
    };
    /**
     * Result codes: 3 success, -1 AppException, anything else a BaseData with a server message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    progressDialog.cancel();
                    Bundle bundle=new Bundle();
                    Intent intent=new Intent(UnitAuthPhotoActivity.this,UserAuthStateActivity.class);
                    // "btype" = "1" is passed to the state screen as a string extra.
                    bundle.putString("btype","1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case -1:
                    progressDialog.cancel();
                    ((AppException) msg.obj).showErrorToast(UnitAuthPhotoActivity.this);
                    break;
                default:
                    progressDialog.cancel();
                    // The default case assumes obj is a BaseData, which holds for the what=0 path
                    // set by the submit thread.
                    BaseData data =(BaseData) msg.obj;
                    Toast.makeText(UnitAuthPhotoActivity.this,  data.getMsg(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
        // The crop activity is addressed by this action string; the cropped result comes back
        // through onActivityResult with request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(PORTRAIT_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // A direct file path is tried first and media-store lookup second, only to borrow the
            // source extension for the output name.
            String uriSdcardPath = BitmapStorageUtils.uriToSdcardPath(uri);
            if (StringUtils2.isEmpty(uriSdcardPath)) {
                // 如果无法从URI中获取文件路径，则从媒体库根据URI查询
                uriSdcardPath = BitmapStorageUtils.getPathFromMediaUri(this, uri);
            }
            String ext = FileUtils.getFileExtension(uriSdcardPath);
            // If neither lookup yields an extension, jpg is assumed, giving e.g.
            // EduTrain_crop_20240101120000.jpg under PORTRAIT_DIR.
            if (StringUtils2.isEmpty(ext)) {
                ext = "jpg";
            }
            String portrait = "EduTrain_crop_" + fileName + "." + ext;
            cropPath = PORTRAIT_DIR + portrait;
            cropFile = new File(cropPath);
            cropUri = Uri.fromFile(cropFile);
        } else {
            ToastUtils.showToast(getApplicationContext(), "无法保存上传的头像，请检查SD卡是否挂载");
            // With no mounted storage the crop is still launched, but with a null output Uri.
            cropUri = null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("crop", "true");
        // 裁剪框宽高比
        intent.putExtra("aspectX", 1.5);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results fall through untouched, so nothing is cropped or uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // 上传头像
                    final Handler uploadHandler = new Handler() {
                        public void handleMessage(Message msg) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // what=2 with a null obj (no matching pickMode) shows nothing.
                            if (msg.what == 2 && msg.obj != null) {
                                headimg data = (headimg) msg.obj;
                                ToastUtils.showToast(UnitAuthPhotoActivity.this, data.getMsg());
                                switch (pickMode) {
                                    case 1:
                                        // The view is refreshed from the locally stored copy,
                                        // which exists only if the upload returned code 10000 and
                                        // the save succeeded.
                                        Bitmap bitmap = ImageFileUtils.loadBitmap(appContext,"LicensePic");
                                        licenseImage.setImageBitmap(bitmap);
                                        break;

                                }
                            } else if (msg.what == -1 && msg.obj != null) {
                                ((AppException) msg.obj).showErrorToast(UnitAuthPhotoActivity.this);
                            }
                        }
                    };
                    // 上传图片
                    if (loadingDialog != null) {
                        loadingDialog.setMessage("正在上传头像···");
                        loadingDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            cropBitmap = null;
                            // Both checks are needed: cropPath is empty when no crop target was
                            // set, and the file may not exist if the crop activity did not write
                            // it.
                            if (!StringUtils.isEmpty(cropPath) && cropFile.exists()) {
                                // 读取剪切后的图片
                                cropBitmap = BitmapStorageUtils.loadThumbnail(cropPath);
                            }
                            // When no bitmap could be read, no message is sent, so uploadHandler
                            // never runs for this attempt.
                            if(cropBitmap != null) {
                                Message msg = new Message();
                                try {
                                    headimg data = null;
                                    String keyName = null;
                                    switch (pickMode) {
                                        case 1:
                                            keyName = "LicensePic";
                                            // Uploads the cropped file, targeting the
                                            // LicensePicture column of sign_UnitInfo, with the row
                                            // selected by a where-clause string built from the
                                            // user name.
                                            data = ApiRequests.uploadCertImage(appContext,"username='" + userName + "'", "sign_UnitInfo", "LicensePicture", cropFile);
                                            break;

                                    }
                                    // Only code 10000 persists the bitmap, under the same
                                    // "LicensePic" key the submit button checks.
                                    if (data != null && data.getCode() ==10000) {
                                        // 保存新图片到本地
                                        BitmapStorageUtils.saveBitmapToInternal(UnitAuthPhotoActivity.this, keyName, cropBitmap);
                                    }
                                    // what=2 is sent even for a non-10000 reply, so the handler
                                    // still toasts the server message.
                                    msg.what = 2;
                                    msg.obj = data;
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    msg.what = -1;
                                    msg.obj = e;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    msg.what = -1;
                                    // IOExceptions are wrapped so the handler only deals with
                                    // AppException on what=-1.
                                    msg.obj = AppException.fromException(e);
                                }
                                uploadHandler.sendMessage(msg);
                            }
                        }
                    }.start();
                    break;
                case 1: // 调用相机拍照
                    // The camera result intent is not read; cameraUri, set before launch,
                    // identifies the photo.
                    cropImage(cameraUri);
                    break;
                case 2: // 直接从相册获取
                    // The gallery returns the chosen image as the result intent's data Uri.
                    cropImage(intent.getData());
                    break;
            }
        }
    }
}
