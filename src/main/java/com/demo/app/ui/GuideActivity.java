/*
 * First-run guide made of three full-screen images in a ViewPager. The last image is wrapped with
 * a start button that opens the login screen and closes the guide. Pages are built in code and
 * handed to ViewPagerAdapter as a list.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.demo.app.adapter.ViewPagerAdapter;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，最后一页进入登录
 */
public class GuideActivity extends Activity {

    /**
     * Array order is page order, and the last entry gets the start button.
     */
    private final int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView image = new ImageView(this);
            // FIT_XY stretches each image to the page size, ignoring its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(guideImages[i]);
            pages.add(image);
        }

        // 最后一页加上进入按钮
        FrameLayout lastPage = new FrameLayout(this);
        // remove takes the last ImageView out of the list so it can go into the frame, because a
        // view can have only one parent. The frame is then added back in the same last position.
        lastPage.addView(pages.remove(pages.size() - 1));
        Button startButton = new Button(this);
        startButton.setText(R.string.guide_start);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 60 dp to pixels; for example, a density of 2.0 gives 120 px.
        lp.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
        lastPage.addView(startButton, lp);
        pages.add(lastPage);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // finish means the back button does not return to the guide.
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
    }
}
