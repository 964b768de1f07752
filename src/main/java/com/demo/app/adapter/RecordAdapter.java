/*
 * Lists service log records in a ListView, drawing records whose time type is "1000" as section
 * titles and the rest as entries with remark and evaluation text. getView inflates a fresh row
 * unless the recycled view's id is lv_myrecord, and sets the text only when it inflates.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.demo.app.bean.ServiceLog;
import com.demo.app.common.ImageLoader;
import com.sjin.sign.demo.R;

import java.util.List;

public final class RecordAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor; getCount reads its size, so it must be non-null.
     */
    public List<ServiceLog.ServiceLogList.ServiceLogModel> records;
    LayoutInflater inflater;
    private int lastIndex = -1;
    private ImageLoader imageLoader;

    public RecordAdapter(Activity activity, List<ServiceLog.ServiceLogList.ServiceLogModel> list) {
        inflater = activity.getLayoutInflater();
        records = list;
        // The resource bitmap is decoded once here and handed to the ImageLoader.
        imageLoader = new ImageLoader(BitmapFactory.decodeResource(activity.getResources(), R.drawable.umeng_socialize_share_pic));
    }

    @Override
    public final int getCount() {
        return records.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the record; the record itself is read from records.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ServiceLog.ServiceLogList.ServiceLogModel record = records.get(position);
        RecordHolder holder;

        // A recycled view is reused only when its id is lv_myrecord; any other recycled view is
        // dropped and a new row is inflated for this record's type.
        if (convertView == null || convertView.getId() != R.id.lv_myrecord) {
            holder = new RecordHolder();

            // Time type "1000" marks a section title row; every other record is a regular entry
            if (record.getTimeType().equals("1000")) {
                // Inflating with a null root means the item's root layout parameters are not
                // resolved against the parent.
                convertView = inflater.inflate(R.layout.items_record_title, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_record_title);
                holder.titleText.setText(record.getTimeName());
            } else {
                convertView = inflater.inflate(R.layout.item_myrecord, null);

                holder.remarkText = (TextView) convertView.findViewById(R.id.tv_item_record_title_t);
                holder.remarkText.setText(record.getRemark());

                holder.evaText = (TextView) convertView.findViewById(R.id.tv_item_record_eval);
                holder.evaText.setText(record.getEva());

                // Only entry rows store their holder as the tag; title rows carry none.
                convertView.setTag(holder);
            }
        } else {
            convertView.getTag();
        }

        return convertView;
    }

    private final class RecordHolder {
        TextView titleText;

        TextView remarkText;

        TextView evaText;
    }
}
