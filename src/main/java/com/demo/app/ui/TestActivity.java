/*
 * Camera capture screen that shows the back camera's preview and saves a cropped photo built from
 * the latest preview frame rather than from the camera's JPEG data. onResume opens the camera,
 * surfaceCreated starts the preview once both a camera and a surface exist, and surfaceDestroyed
 * stops and releases it. Every preview frame is converted to ARGB pixels and stored in
 * previewPixels, which jpegCallback reads after the shutter. It then rotates the frame, scales it
 * to cropRectView's screen size, cuts out the rectangle, and writes a JPEG under DCIM. The file
 * path and resultCode are returned to the caller with setResult before the activity finishes.
 */
package com.demo.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.demo.app.common.ToastUtils;
import com.demo.app.widget.CameraTopRectView;
import com.sjin.sign.demo.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class TestActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * Null until onResume opens it and again after surfaceDestroyed releases it; each user checks
	 * for null first.
	 */
	private Camera camera;
	// the preview surface while it exists, so that a camera opened later can start its preview
	private SurfaceHolder previewHolder;
	
	//剪裁区域
	private CameraTopRectView cropRectView = null;
	
	/**
	 * Set in jpegCallback and returned to the caller as the "path" extra.
	 */
	private File photoFile;
	/**
	 * Result code for the caller: the "code" extra if given, otherwise 0, and -2 when saving fails
	 * or Back is pressed.
	 */
	private int resultCode = 0;
	
	/**
	 * Latest preview frame as ARGB ints, row by row, previewSize.width * previewSize.height long;
	 * null until the first frame arrives.
	 */
	private int[] previewPixels;
	private Camera.Size previewSize;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test);
		SurfaceView cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		
		cropRectView = (CameraTopRectView)findViewById(R.id.rectOnCamera);
		
		SurfaceHolder surfaceHolder = cameraSurfaceView.getHolder();
		// Makes this activity receive the surfaceCreated, surfaceChanged and surfaceDestroyed
		// calls.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Fixes the surface buffer at 800 x 600 whatever size the view is laid out at.
		surfaceHolder.setFixedSize(800, 600);
		
		String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE
		};
		// Runtime permission checks apply only above Android 5.1; older versions grant them at
		// install.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			List<String> deniedList = new ArrayList<>();
			for(int i=0; i<permissions.length; i++) {
				String permission = permissions[i];
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
					deniedList.add(permission);
				}
			}
			String[] deniedPermissions = new String[deniedList.size()];
			// Only the permissions still missing are requested; when the dialog closes the
			// activity resumes and onResume tries to open the camera again.
			if (!deniedList.isEmpty()){//未授予的权限为空，表示都授予了
				ActivityCompat.requestPermissions(this,deniedList.toArray(deniedPermissions),123);
			}
		}
		
		Button button = (Button) findViewById(R.id.takePic);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing to take before the camera is open and its first preview frame has come.
				if (camera == null || previewPixels == null) {
					return;
				}
				// Disabled so a second tap cannot start another capture while this one is saving.
				view.setEnabled(false);
				// Only jpegCallback does any work, and it ignores the JPEG bytes in favour of
				// previewPixels.
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the extra is absent, which leaves the default result code.
			resultCode = bundle.getInt("code");
		}
	}
	
	
	public void onBackPressed(){
		// Back returns -2 with an empty intent, so no path is given to the caller.
		setResult(-2,new Intent());
		finish();
	}
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			// 按下快门后触发
		}
	};
	
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// 未压缩的图像数据，不处理
		}
	};
	
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// With external storage not mounted the callback does nothing: no file, no result, no
			// finish.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				/**
				 * 由预览帧创建图像
				 */
				Bitmap bitmap = Bitmap.createBitmap(previewPixels, previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
				//因为图片会放生旋转，因此要对图片进行旋转到和手机在一个方向上
				Matrix matrix = new Matrix();
				int imgHeight = bitmap.getHeight();
				int imgWidth = bitmap.getWidth();
				// Rotating by 90 swaps the sides, e.g. a 640 x 480 frame becomes 480 x 640.
				matrix.setRotate(90);
				// 第1,2个参数为起始位置(x,y)，第3,4个参数为宽高，第5个参数为旋转矩阵
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
				
				// The name is a DCIM subfolder plus the current time in milliseconds, e.g.
				// IMG_<millis>.jpg.
				String imageName = "IMMQY/IMG_";
				imageName += String.valueOf(new Date().getTime());
				imageName += ".jpg";
				
				//照片路径
				photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), imageName);
				// The subfolder is created on first use so FileOutputStream can open the file.
				if (!photoFile.getParentFile().exists()) {
					photoFile.getParentFile().mkdirs();
				}
				
				/**
				 * 保存图像
				 */
				BufferedOutputStream bos =null;
				Bitmap imageCaptured = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(photoFile));
					//显示图像拉伸
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, cropRectView.screenWidth, cropRectView.screenHeight, true);
					//开始根据显示截取图像，截取预览区域，写成新的图像
					imageCaptured = Bitmap.createBitmap(scaledBitmap, cropRectView.rectLeft, cropRectView.rectTop,
							cropRectView.rectRight - cropRectView.rectLeft, cropRectView.rectBottom - cropRectView.rectTop);
					imageCaptured.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					
				} catch (Exception e) {
					// Nothing usable was saved: the result is -2, as Back gives, so no file is used.
					resultCode = -2;
					ToastUtils.showToast(getApplicationContext(), "无法保存照片，请检查SD卡是否挂载");
				} finally {
					try {
						// Make sure to flush the last bit of data
						if (bos != null) {
							bos.flush();
							bos.close();
						}
						if (imageCaptured != null) {
							imageCaptured.recycle();
						}
						// Because this runs in finally, the result and path are set and the
						// activity finishes on both success and failure.
						Intent intent = new Intent();
						intent.putExtra("path", photoFile.getPath());
						TestActivity.this.setResult(resultCode, intent);
						finish();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Any autofocus in progress is cancelled when the surface size or format changes.
		if (camera != null) {
			camera.cancelAutoFocus();
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Stored before the null check so onResume can start the preview later on this surface.
		previewHolder = holder;
		if (camera == null) {
			return;
		}
		try {
			// Read before the preview callback is installed, since the callback sizes its arrays
			// from it.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Rotates only what is displayed; frames stay unrotated, which is why jpegCallback
			// rotates the image.
			camera.setDisplayOrientation(90);
			
			//添加自动对焦
			Camera.Parameters parameters = camera.getParameters();
			parameters.setJpegQuality(100); // setting image quality
			// Continuous-picture focus is set only where the camera lists it as supported.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// Autofocus mode is supported
				// enable auto focusing
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				// 自动调用
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Convert from YUV.420sp to RGB.  
					int colors[] = new int[previewSize.width * previewSize.height];
				    final int frameSize = previewSize.width * previewSize.height;
				    int y = 0,v=0,u = 0,uvp=0,p = 0,
				    	r = 0,g = 0,b = 0,y1192 =0;
				    for (int j = 0, yp = 0; j < previewSize.height; j++) {  
				    	// Chroma follows the frameSize luma bytes, one interleaved V,U pair per 2
				    	// x 2 block; with width 640, rows 0 and 1 both start at frameSize and row
				    	// 2 at frameSize + 640.
				    	uvp = frameSize + (j >> 1) * previewSize.width;
				    	u = 0;
				    	v = 0;
				        for (int i = 0; i < previewSize.width; i++, yp++) {  
				            y = (0xff & data[yp]) - 16;  
				            if (y < 0) y = 0;  
				            // A new V,U pair is read only on even columns, so each pair colours
				            // two neighbouring pixels.
				            if ((i & 1) == 0) {  
				                v = (0xff & data[uvp++]) - 128;  
				                u = (0xff & data[uvp++]) - 128;  
				            }  
				            y1192 = 1192 * y;  
				            r = (y1192 + 1634 * v);  
				            g = (y1192 - 833 * v - 400 * u);  
				            b = (y1192 + 2066 * u);  
				            // Each channel is clamped to 0..262143, an 18-bit range.
				            r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);  
				            g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);  
				            b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);  
				            // The shifts keep the top 8 of the 18 bits of each channel with alpha
				            // 0xff; e.g. r = 262143 gives (0x3FFFF << 6) & 0xff0000 = 0xff0000.
				            colors[p++] = ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff)| 0xff000000;  
				        }  
				    }  
					// The array is published only when complete, so a reader never sees a
					// half-filled frame.
					previewPixels = colors;
				}
			});
			
		} catch (IOException e) {
			Log.d("TAG", e.getMessage());
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewHolder = null;
		if (camera == null) {
			return;
		}
		// Removing the callback before stopping avoids frame calls on a released camera; setting
		// camera to null lets onResume open it again.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is the only place camera is opened, unless it is still held (a pause that keeps the
		// surface keeps it); surfaceDestroyed releases it and sets it back to null. Opening fails
		// while the camera permission asked for in onCreate is not granted: camera then stays null
		// until a later resume, which starts the preview on the surface already there.
		if (camera == null) {
			try {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (RuntimeException e) {
				// not granted (yet): opened at a later resume
			}
			// If the surface already exists, surfaceCreated is replayed to start the preview;
			// otherwise the surface's own surfaceCreated will do it.
			if (camera != null && previewHolder != null) {
				surfaceCreated(previewHolder);
			}
		}
	}
	
}
