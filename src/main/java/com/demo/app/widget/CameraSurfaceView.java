/*
 * Shows a portrait camera preview and saves a cropped copy of each JPEG shot. surfaceCreated opens
 * the camera, picks picture and preview sizes that match the screen ratio, sizes this view and
 * starts the preview; surfaceDestroyed releases the camera and clears the camera field.
 * jpegCallback rotates the shot 90 degrees, scales it to the screen size of a CameraTopRectView,
 * crops that view's frame rectangle, saves the result under DCIM and restarts the preview.
 */
package com.demo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {

	private Context context;
	private SurfaceHolder holder;
	private OnCaptureListener listener;
	/**
	 * A separate mask instance built from the same attributes; its screen size and frame rectangle
	 * decide how saved pictures are scaled and cropped.
	 */
	private CameraTopRectView topRectView;
	private Camera camera;
	private File file;
	private int screenWidth;
	private int screenHeight;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// 获取手机屏幕像素
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// 遮罩视图,用于计算裁剪区域
		topRectView = new CameraTopRectView(context, attrs);

		holder = this.getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("CameraSurfaceView", "surfaceCreated");
		// open camera
		if (camera == null) {
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(holder);

				// Height over width of the portrait screen, compared with width over height of
				// camera sizes, so a 1080x1920 screen gives 1.7777778 and matches a 1920x1080
				// size.
				float screenRatio = (float) screenHeight / (float) screenWidth;

				Camera.Parameters parameters = camera.getParameters();
				// 设置相片大小
				List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
				Camera.Size picSize = findBestSize(pictureSizes, screenRatio);
				// Neither an exact-ratio size nor a 4:3 size exists, so the camera's current
				// picture size is kept.
				if (null == picSize) {
					Log.i("CameraSurfaceView", "null == picSize");
					picSize = parameters.getPictureSize();
				}
				// The view spans the full screen height, and its width is that height times the
				// picture aspect: a 1920x1080 picture on a 1920-pixel-high screen gives 0.5625 ×
				// 1920 = 1080, while a 4:3 size gives 1440.
				float picRatio = (float) picSize.height / (float) picSize.width;
				parameters.setPictureSize(picSize.width, picSize.height);
				this.setLayoutParams(new FrameLayout.LayoutParams((int) (picRatio * screenHeight), screenHeight));

				// 设置预览大小
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				Camera.Size preSize = findBestSize(previewSizes, screenRatio);
				if (null != preSize) {
					parameters.setPreviewSize(preSize.width, preSize.height);
				}

				parameters.setJpegQuality(100);
				// Set only when the mode is listed, because setParameters throws on a value the
				// device does not support.
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					// 连续对焦模式
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}

				// None of the setters above take effect until this call, so every parameter change
				// must come before it. The preview starts only after it, since many devices refuse
				// a new preview size while the preview runs.
				camera.setParameters(parameters);
				// Rotates only the on-screen preview for portrait use; the JPEG data stays
				// unrotated, which is why jpegCallback rotates the bitmap itself.
				camera.setDisplayOrientation(90);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first size whose width/height equals screenRatio exactly, else the first exact
	 * 4:3 size, else null, which is also the result for an empty list. A 2340x1080 screen gives
	 * 2.1666667; if no size has that ratio, a 4:3 size such as 1600x1200 is chosen.
	 */
	private static Camera.Size findBestSize(List<Camera.Size> sizes, float screenRatio) {
		Log.i("CameraSurfaceView", "screenRatio=" + screenRatio);
		Camera.Size result = null;
		for (Camera.Size size : sizes) {
			if ((float) size.width / (float) size.height - screenRatio == 0) {
				result = size;
				break;
			}
		}
		if (null == result) {
			for (Camera.Size size : sizes) {
				if ((float) size.width / (float) size.height == 4.0f / 3.0f) {
					result = size;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.cancelAutoFocus();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// release
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		private Bitmap rotaBitmap;

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BufferedOutputStream outStream = null;
			// 获取canvas
			final Canvas canvas = new Canvas();
			topRectView.draw(canvas);

			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Matrix matrix = new Matrix();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Rotating 90 degrees matches the portrait preview and swaps the sides, so
					// 1920x1080 becomes 1080x1920.
					matrix.setRotate(90);
					rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					// The name is a millisecond timestamp inside an IMMQY folder under DCIM;
					// mkdirs below creates that folder on the first save.
					String fname = "IMMQY/" + "IMG_" + String.valueOf(new Date().getTime() + ".jpg");
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), fname);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// 保存图片
					outStream = new BufferedOutputStream(new FileOutputStream(file));
					// Scaling to the mask's screen size puts the bitmap in screen pixels, so the
					// frame coordinates crop it directly. On a 1080x1920 screen at density 3 the
					// crop starts at (30, 638) and is 1020x643.
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotaBitmap, topRectView.screenWidth, topRectView.screenHeight, true);
					bitmap = Bitmap.createBitmap(scaledBitmap, topRectView.rectLeft, topRectView.rectTop, topRectView.rectRight
							- topRectView.rectLeft, topRectView.rectBottom - topRectView.rectTop);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				} else {
					outStream = null;
					Toast.makeText(context, "没有检测到内存卡", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outStream != null) {
						outStream.flush();
						outStream.close();
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					// The camera stops its preview after taking a picture, so restarting it keeps
					// the viewfinder live for the next shot.
					CameraSurfaceView.this.camera.stopPreview();
					CameraSurfaceView.this.camera.startPreview();
					if (listener != null) {
						file.getPath();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			System.out.println(success);
		}
	}

	public interface OnCaptureListener {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
