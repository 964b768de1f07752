/*
 * Shows picked photo file paths in a RecyclerView grid followed by an add tile, with at most
 * maxCount tiles in all. getItemViewType separates the add tile (type 1) from photo tiles (type
 * 2), and onCreateViewHolder inflates a layout for each type. Each PhotoHolder forwards clicks to
 * the ItemTouchListener. Its drag callbacks onItemSelected and onItemClear record the selected
 * position in selectedPositions. onBindViewHolder reads that position to show a delete icon on
 * that tile alone.
 */
package com.demo.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sjin.sign.demo.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.drag.ItemTouchHolder;
import me.iwf.photopicker.drag.ItemTouchListener;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public final class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * Static, so the limit is shared by every PhotoAdapter; it caps the tile count including the
     * add tile.
     */
    public static int maxCount = 9;
    /**
     * The constructor replaces this list with the caller's own, so changes made through either
     * reference are seen by the other.
     */
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * Keys are positions whose delete icon is showing; it holds at most one entry, since each
     * write clears it first.
     */
    public SparseArray<Integer> selectedPositions = new SparseArray<>();
    private Context context;
    private ItemTouchListener listener;
    private LayoutInflater inflater;

    public PhotoAdapter(Context context, ItemTouchListener listener, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 1 or 2, so itemView is always assigned.
        View itemView = null;

        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.item_add, parent, false);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_photos, parent, false);
                break;
        }

        return new PhotoHolder(itemView, listener);
    }

    @Override
    public final int getItemCount() {
        // One extra slot for the "add" tile, capped at the maximum count
        int count = paths.size() + 1;

        // With 3 paths there are 4 tiles, the last being the add tile; with 9 paths the count of
        // 10 is cut to 9 and no add tile appears.
        if (count > maxCount) {
            return maxCount;
        }

        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // The add tile is the slot right after the last photo, so with 8 paths position 8 is the
        // add tile and the count is 9.
        if (position == paths.size() && position != maxCount) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoHolder photoHolder = (PhotoHolder) holder;
        int type = getItemViewType(position);

        // The add tile gets nothing bound.
        if (type == 2) {
            Uri uri = Uri.fromFile(new File(paths.get(position)));

            // Loading is skipped when canLoadImage rejects the view's context; the broken-image
            // icon shows while loading and on error, and a thumbnail at a tenth of the size loads
            // first.
            if (AndroidLifecycleUtils.canLoadImage(photoHolder.photoView.getContext())) {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                options.placeholder(R.drawable.__picker_ic_broken_image_black_48dp);
                options.error(R.drawable.__picker_ic_broken_image_black_48dp);
                Glide.with(context).load(uri).apply(options).thumbnail(0.1F).into(photoHolder.photoView);
            }

            // Only the position stored by onItemSelected shows its delete icon; every other photo
            // tile hides it, which also resets recycled holders.
            if (selectedPositions.get(position) != null) {
                photoHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                photoHolder.deleteView.setVisibility(View.GONE);
            }
        }
    }

    public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHolder {
        private ImageView photoView;
        private ImageView selectedView;
        private ImageView deleteView;
        private ItemTouchListener listener;

        public PhotoHolder(View view, ItemTouchListener listener) {
            super(view);
            this.listener = listener;
            photoView = (ImageView) view.findViewById(R.id.iv_photo);

            // A view missing from the inflated layout stays null and gets no listener.
            if (photoView != null) {
                photoView.setOnClickListener(this);
            }

            selectedView = (ImageView) view.findViewById(R.id.v_selected);

            if (selectedView != null) {
                selectedView.setOnClickListener(this);
            }

            deleteView = (ImageView) view.findViewById(R.id.del);

            if (deleteView != null) {
                deleteView.setOnClickListener(this);
            }
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // A click clears any selection before forwarding the adapter position and the
                // tapped view.
                selectedPositions.clear();
                listener.onItemClick(getAdapterPosition(), view);
            }
        }

        @Override
        public final void onItemSelected() {
            selectedPositions.clear();
            // Drag start records this position as the only selection, greys the tile and shows its
            // delete icon.
            selectedPositions.put(getAdapterPosition(), getAdapterPosition());
            itemView.setBackgroundColor(Color.LTGRAY);
            deleteView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onItemClear() {
            itemView.setBackgroundResource(R.drawable.right_bottom_view);
            // Restores the background and rebinds every tile; selectedPositions is not cleared
            // here, so the delete icon stays on the last selected position.
            notifyDataSetChanged();
        }
    }
}
