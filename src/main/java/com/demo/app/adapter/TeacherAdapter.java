/*
 * Shows teachers as rows built in code, each a square photo loaded by Glide beside the name. The
 * adapter reads the caller's list directly, so getItemCount and binding follow its current
 * contents. A row click reports that row's current adapter position to itemClickListener, if one
 * is set.
 */
package com.demo.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.demo.app.bean.TeacherInfo.TeacherInfoList.TeacherInfoModel;
import com.sjin.sign.demo.R;

import java.util.List;

/**
 * 老师列表：每行显示老师照片和姓名，点击行时回调itemClickListener
 */
public final class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {

    public interface TeacherItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Public and checked for null at click time, so it may be set or replaced after rows are
     * already bound.
     */
    public TeacherItemClickListener itemClickListener;
    private final Context context;
    private final List<TeacherInfoModel> teachers;

    public TeacherAdapter(Context context, List<TeacherInfoModel> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    static final class TeacherViewHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final TextView nameView;

        TeacherViewHolder(LinearLayout row, ImageView photoView, TextView nameView) {
            super(row);
            this.photoView = photoView;
            this.nameView = nameView;
        }
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 60dp converted to pixels; at density 2.0 this is 120, giving a 120x120 photo, 30px side
        // padding and 20px top and bottom padding.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        // The row is a direct RecyclerView child, so it gets RecyclerView.LayoutParams: full
        // width, and a height set by the photo and padding.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(size / 4, size / 6, size / 4, size / 6);
        ImageView photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(photoView, new LinearLayout.LayoutParams(size, size));
        TextView nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setPadding(size / 4, 0, 0, 0);
        row.addView(nameView);
        return new TeacherViewHolder(row, photoView, nameView);
    }

    @Override
    public void onBindViewHolder(final TeacherViewHolder holder, int position) {
        TeacherInfoModel teacher = teachers.get(position);
        holder.nameView.setText(teacher.getTeacherName());
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.teacher_logo);
        options.error(R.drawable.teacher_logo);
        // The same logo is shown while the photo loads and when loading it fails.
        Glide.with(context).load(teacher.getPhoto()).apply(options).into(holder.photoView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time instead of capturing position, so
                    // the index stays right after items move; it can be RecyclerView.NO_POSITION
                    // while the row is being removed.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }
}
