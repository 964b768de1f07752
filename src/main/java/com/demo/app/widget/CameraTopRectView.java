/*
 * Draws a scanning mask: four translucent dark bars leave a centered window in 85.6:54
 * proportions, marked by red corner brackets and a white prompt above it. All geometry is computed
 * once in the constructor from the display size. CameraSurfaceView reads the public rect and
 * screen fields to crop captured pictures to the same window.
 */
package com.demo.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CameraTopRectView extends View {

	private int viewWidth;
	private int viewHeight;

	/**
	 * Window edges in screen pixels, fixed once construction ends.
	 */
	public int rectLeft;
	public int rectRight;
	public int rectBottom;
	public int rectHeight;
	public int rectWidth;
	public int rectTop;

	public int screenHeight;
	public int screenWidth;
	private Paint borderPaint;
	private Rect textRect;
	private Paint textPaint;
	private int textBaseline;
	private int cornerLength;

	public CameraTopRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; any other context fails this cast.
		Activity activity = (Activity) context;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取像素
		viewHeight = dm.heightPixels;
		viewWidth = dm.widthPixels;
		screenHeight = viewHeight;
		screenWidth = viewWidth;

		// 计算方框的大小
		rectWidth = viewWidth - (int) (20 * activity.getResources().getDisplayMetrics().density + 0.5f);
		rectHeight = (int) (rectWidth * 54 / 85.6);

		// 获取方框的参数
		rectTop = (viewHeight - rectHeight) / 2;
		rectLeft = (viewWidth - rectWidth) / 2;
		rectBottom = rectTop + rectHeight;
		rectRight = rectLeft + rectWidth;
		// Each bracket arm is one eighth of the screen width, 135 px on a 1080-pixel screen.
		cornerLength = viewWidth / 8;
		// 方框样式
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);// 抗锯齿
		borderPaint.setColor(Color.rgb(221, 66, 47));// 设置画笔颜色
		borderPaint.setStyle(Paint.Style.STROKE);// 设置空心
		borderPaint.setStrokeWidth(5f);// 边框粗
		borderPaint.setAlpha(255);// 设置透明度

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(3); // 设置画笔宽度
		textPaint.setTextSize(35);// 设置字体大小
		textRect = new Rect(rectLeft, rectTop - 80, rectRight, rectTop - 10);// 设置“请将证件放入到方框中”坐标

		Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
		// This baseline centers the text vertically in the band: band top plus half the spare
		// height, minus the font's negative top offset.
		textBaseline = textRect.top + (textRect.bottom - textRect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2
				- fontMetricsInt.top;
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		textPaint.setColor(Color.TRANSPARENT);
		canvas.drawRect(textRect, textPaint);

		// 上下左右4个灰色矩形层,遮罩效果
		textPaint.setColor(0xa0000000);
		textRect = new Rect(0, screenHeight / 2 + rectHeight / 2, screenWidth, screenHeight);// 画下边
		canvas.drawRect(textRect, textPaint);
		textRect = new Rect(0, 0, screenWidth, screenHeight / 2 - rectHeight / 2);// 画上边
		canvas.drawRect(textRect, textPaint);
		textRect = new Rect(0, screenHeight / 2 - rectHeight / 2, (screenWidth - rectWidth) / 2, screenHeight / 2
				+ rectHeight / 2);// 画左边
		canvas.drawRect(textRect, textPaint);
		textRect = new Rect(screenWidth - (screenWidth - rectWidth) / 2, screenHeight / 2 - rectHeight / 2, screenWidth,
				screenHeight / 2 + rectHeight / 2);// 画右边
		canvas.drawRect(textRect, textPaint);

		// The bars reused textRect, so the prompt band is rebuilt before the text is centered in
		// it.
		textRect = new Rect(rectLeft, rectTop - 80, rectRight, rectTop - 10);
		// 写预留的文字
		textPaint.setColor(Color.WHITE);
		canvas.drawText("请将证件放入到方框中", textRect.centerX(), textBaseline, textPaint);

		// Two lines per corner, one along the top or bottom edge and one along the side.
		canvas.drawLine(rectLeft, rectTop, rectLeft + cornerLength, rectTop, borderPaint);
		canvas.drawLine(rectRight - cornerLength, rectTop, rectRight, rectTop, borderPaint);
		canvas.drawLine(rectLeft, rectTop, rectLeft, rectTop + cornerLength, borderPaint);
		canvas.drawLine(rectRight, rectTop, rectRight, rectTop + cornerLength, borderPaint);

		canvas.drawLine(rectLeft, rectBottom, rectLeft + cornerLength, rectBottom, borderPaint);
		canvas.drawLine(rectRight - cornerLength, rectBottom, rectRight, rectBottom, borderPaint);
		canvas.drawLine(rectLeft, rectBottom - cornerLength, rectLeft, rectBottom, borderPaint);
		canvas.drawLine(rectRight, rectBottom - cornerLength, rectRight, rectBottom, borderPaint);
	}
}
