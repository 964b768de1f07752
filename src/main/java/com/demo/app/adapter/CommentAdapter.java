/*
 * Feeds a ListView of comment rows, each showing the user name plus a colon and then the comment
 * text. Callers replace the public list and then ask for a refresh. Rows reuse recycled views
 * through a holder kept in the view's tag.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.demo.app.bean.CommentInfo.CommentInfoList.CommentModel;
import com.sjin.sign.demo.R;

import java.util.List;

public final class CommentAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Assigned directly by the owning adapter. While it is null, getCount reports zero rows.
     */
    public List<CommentModel> comments = null;
    private CommentViewHolder holder;

    private final class CommentViewHolder {
        TextView userNameView;
        TextView messageView;
    }

    public CommentAdapter(Activity context) {
        inflater = context.getLayoutInflater();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself rather than the comment, so callers get an Integer back.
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
            holder = new CommentViewHolder();
            view = inflater.inflate(R.layout.item_community_comment, parent, false);
            holder.userNameView = (TextView) view.findViewById(R.id.tv_item_user);
            holder.messageView = (TextView) view.findViewById(R.id.tv_item_msg);
        } else {
            view = convertView;
            holder = (CommentViewHolder) view.getTag();
        }


        // With no list, the row keeps whatever text its views already held.
        if (comments != null) {
            CommentModel comment = comments.get(position);
            holder.userNameView.setText(comment.getUserName() + ":");
            holder.messageView.setText(comment.getComment());
        }
        // The tag is set after binding on every call, so a freshly inflated row carries its holder
        // into its next reuse.
        view.setTag(holder);
        return view;
    }

    @Override
    public final int getCount() {
        return comments == null ? 0 : comments.size();
    }

}
