/*
 * Binds articles to rows showing the title, a year-month-day date and a thumbnail. The list is
 * held by reference from the constructor. Thumbnails fall back to default_news_img when the URL is
 * empty or ends in portrait.gif. Paths without "http" get the API host prefixed. Glide loads
 * everything else, with the same default image as placeholder and error image.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.demo.app.bean.ArticleInfo.ArticleInfoList.ArticleInfoModel;
import com.demo.app.common.DateUtils;
import com.demo.app.common.StringUtils2;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public final class NewsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<ArticleInfoModel> news = new ArrayList<ArticleInfoModel>();
    private int selectedPosition = -1;
    private NewsViewHolder holder;
    private Context context;

    private final class NewsViewHolder {
        TextView titleView;
        TextView timeView;

        ImageView thumbView;
    }

    public NewsAdapter(Activity context, List<ArticleInfoModel> news) {
        inflater = context.getLayoutInflater();
        this.context = context;
        this.news = news;
    }


    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the article.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            holder = new NewsViewHolder();
            view = inflater.inflate(R.layout.item_index_news, null);
            holder.titleView = (TextView) view.findViewById(R.id.textview_home_listview_title);
            holder.timeView = (TextView) view.findViewById(R.id.textview_home_listview_time);
            holder.thumbView = (ImageView) view.findViewById(R.id.imageview_home_listview_thumb);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NewsViewHolder) view.getTag();
        }

        holder.titleView.setText(news.get(position).getTitle());
        holder.timeView.setText(DateUtils.toYmd(news.get(position).getAddTime()));
        String imgUrl = news.get(position).getImg();

        // Example: "img/portrait.gif" gets the default drawable and no request is made. A URL
        // containing "http" anywhere is used as is, while "upload/a.jpg" is prefixed with the
        // host.
        if (StringUtils2.isEmpty(imgUrl) || imgUrl.endsWith("portrait.gif")) {
            holder.thumbView.setImageResource(R.drawable.default_news_img);
        } else {
            // relative image paths are served from the API host
            if (!imgUrl.contains("http"))
                imgUrl = "http://api.learning.example/" + imgUrl;
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.default_news_img);
            options.error(R.drawable.default_news_img);
            // The context is the Activity from the constructor, so Glide ties the load to that
            // Activity.
            Glide.with(context).load(imgUrl).apply(options).into(holder.thumbView);
        }
        return view;
    }

    @Override
    public final int getCount() {
        // The list must not be null, since it is read without a check here and in getView.
        return news.size();
    }

}
