/*
 * Shows one row per user level: the good-review count, the daily average of hours since approval,
 * a remark, and a grade icon and star icon chosen by level number. Rows reuse their views through
 * a holder kept in the view's tag. The list from the constructor is held by reference and read on
 * each getCount and getView call. The constructor also decodes a drawable into a bitmap for
 * ImageLoader.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.app.bean.UserLevelInfo.UserLevelInfoList.UserLevelInfoModel;
import com.demo.app.common.ImageLoader;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public final class UserLevelAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<UserLevelInfoModel> levels = new ArrayList<UserLevelInfoModel>();
    private int selectedIndex = -1;
    private UserLevelViewHolder holder;
    private ImageLoader imageLoader;

    private final class UserLevelViewHolder {
        TextView remarkView;
        TextView evalNumView;
        TextView timeLenView;

        ImageView levelIcon;
        ImageView starIcon;
    }

    public UserLevelAdapter(Activity context, List<UserLevelInfoModel> levels) {
        inflater = context.getLayoutInflater();
        this.levels = levels;
        // Decodes the drawable once, at construction, and hands the bitmap to the ImageLoader.
        this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.umeng_socialize_share_pic));
    }


    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the level model.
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
            holder = new UserLevelViewHolder();
            view = inflater.inflate(R.layout.item_mylevel, null);
            holder.remarkView = (TextView) view.findViewById(R.id.tv_mylevel_msg);
            holder.evalNumView = (TextView) view.findViewById(R.id.tv_user_evalnum);
            holder.timeLenView = (TextView) view.findViewById(R.id.tv_mylevel_remark);
            holder.levelIcon = (ImageView) view.findViewById(R.id.img_user_level);
            holder.starIcon = (ImageView) view.findViewById(R.id.img_user_star);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UserLevelViewHolder) view.getTag();
        }

        // Example: evalNum 12 shows as "12个(好评)".
        holder.evalNumView.setText(String.valueOf(levels.get(position).getEvalNum()) + "个(好评)");
        // Example: timeLen 3 shows as "自审核通过日起日均3小时".
        holder.timeLenView.setText("自审核通过日起日均" + levels.get(position).getTimeLen() + "小时");
        holder.remarkView.setText(String.valueOf(levels.get(position).getRemark()));

        // Levels 1 to 5 each pick a matching grade drawable and star drawable. Any other value
        // leaves both icons as they were, which on a recycled row means the previous row's level.
        switch (levels.get(position).getLevelNum()) {
            case 1:
                holder.levelIcon.setImageResource(R.drawable.grade1);
                holder.starIcon.setImageResource(R.drawable.xin_icon);
                break;
            case 2:
                holder.levelIcon.setImageResource(R.drawable.grade2);
                holder.starIcon.setImageResource(R.drawable.xin_icon_2);
                break;
            case 3:
                holder.levelIcon.setImageResource(R.drawable.grade3);
                holder.starIcon.setImageResource(R.drawable.xin_icon_3);
                break;
            case 4:
                holder.levelIcon.setImageResource(R.drawable.grade4);
                holder.starIcon.setImageResource(R.drawable.xin_icon_4);
                break;
            case 5:
                holder.levelIcon.setImageResource(R.drawable.grade5);
                holder.starIcon.setImageResource(R.drawable.xin_icon_5);
                break;
        }

        return view;
    }

    @Override
    public final int getCount() {
        // The list must not be null, since it is read without a check here and in getView.
        return levels.size();
    }

}
