// Stand-in for PhotoPicker's preview screen: pages through the given photos from the given position and returns
// them as SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The library's preview can remove photos, but this one has no delete action. Its SELECTED_PHOTOS
 * result is set in onCreate, so it is always the same list it was given, even if the user leaves
 * at once.
 */
public class PhotoPagerActivity extends Activity {
    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoPagerActivity.this);
                Glide.with(PhotoPagerActivity.this).load(new File(photos.get(position))).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
        setContentView(pager);

        Intent data = new Intent();
        data.putStringArrayListExtra("SELECTED_PHOTOS", photos);
        setResult(RESULT_OK, data);
    }
}
