// Stand-in for PhotoPicker's nine-picture grid: one ImageView per URL, three to a row, spacing (dp) apart,
// loaded through Glide.
package me.iwf.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class NineGridTestLayout extends ViewGroup {
    private static final int COLUMNS = 3;

    public float spacing;

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlList(List<String> urlList) {
        removeAllViews();
        if (urlList == null) {
            return;
        }
        for (String url : urlList) {
            ImageView imageView = new ImageView(getContext());
            addView(imageView);
            Glide.with(getContext()).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
        }
    }

    private int spacingPx() {
        return (int) (spacing * getResources().getDisplayMetrics().density);
    }

    private int cellSize(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - spacingPx() * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacingPx();
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacingPx());
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacingPx());
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
