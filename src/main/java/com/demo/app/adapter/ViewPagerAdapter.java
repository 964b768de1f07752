/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page is added to the container
 * when the pager asks for it and removed when it is paged away. The view itself serves as the page
 * key.
 */
package com.demo.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {

    public List<View> pages;

    public ViewPagerAdapter(List<View> views) {
        this.pages = views;

    }

    @Override
    public final void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public final int getCount() {

        return pages.size();
    }

    @Override
    public final Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }


    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
