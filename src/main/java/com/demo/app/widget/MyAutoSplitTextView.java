package com.demo.app.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动分行TEXTVIEW,可以自适应文字(利用换行符\n)
 * 
 */
public class MyAutoSplitTextView extends TextView {
	private boolean autoSplitEnabled = true;// 是否自动换行

	public MyAutoSplitTextView(Context context) {
		super(context);
	}

	public MyAutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 分行原理:先获得TextView中的字符串,再检测每个字符的宽度,利用换行符截断字符串并添加字符串数组,最后
	// 拼接字符串数组,TextView.setText即可
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wraps only when both dimensions are exact and the view has already been laid out with a
		// positive size. The first measure pass therefore leaves the text as set.
		int specModeW = MeasureSpec.getMode(widthMeasureSpec);
		int specModeH = MeasureSpec.getMode(heightMeasureSpec);
		if (specModeW == MeasureSpec.EXACTLY && specModeH == MeasureSpec.EXACTLY) {
			if (getWidth() > 0 && getHeight() > 0 && autoSplitEnabled) {
				String text = getText().toString();
				Paint paint = getPaint();
				float referWidth = getWidth() - getPaddingLeft() - getPaddingRight();
				// Drops every \r, then treats each \n-separated piece as its own line.
				String[] textArr = text.replaceAll("\r", "").split("\n");// 去除\r字符,根据\n截断文本
				StringBuilder resultTextBuilder = new StringBuilder();

				// 遍历字符串数组
				for (int i = 0; i < textArr.length; i++) {
					String indexString = textArr[i];

					if (paint.measureText(indexString) <= referWidth) {
						resultTextBuilder.append(indexString);
					} else {
						// 检测每个字符,计算出每个分界点
						float measureText = 0f;
						// On overflow a \n is inserted, the running width is reset, and j is
						// stepped back so the same character starts the new line. For example,
						// with referWidth 100 and 40 px characters, two fit and the third moves
						// down. A character wider than the line is kept alone on its line.
						for (int j = 0; j != indexString.length(); j++) {
							char charAt = indexString.charAt(j);
							float charWidth = paint.measureText(String.valueOf(charAt));
							measureText += charWidth;
							if (measureText <= referWidth || measureText == charWidth) {
								resultTextBuilder.append(charAt);
							} else {
								resultTextBuilder.append("\n");
								measureText = 0f;
								j = j - 1;
							}
						}
					}
					// Every line gets a trailing \n here. The last one is removed below unless the
					// original text ended with \n.
					resultTextBuilder.append("\n");// 恢复每行末尾的\n
				}

				// 如果原文本末尾没有\n,则删除resultTextBuilder的最后一个字符
				if (!text.endsWith("\n")) {
					resultTextBuilder.deleteCharAt(resultTextBuilder.length() - 1);
				}

				String resultString = resultTextBuilder.toString();
				// An empty result leaves the current text untouched.
				if (!TextUtils.isEmpty(resultString)) {
					// 刷新textview
					setText(resultString);
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
