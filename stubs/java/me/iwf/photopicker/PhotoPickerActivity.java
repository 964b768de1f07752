// Stand-in for PhotoPicker's picker screen: lists the jpg/jpeg/png files found under external storage, lets the
// user tick up to the given count and returns their paths as SELECTED_PHOTOS when "完成" is pressed.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid starts empty and fills only when a background thread finishes the file scan and posts
 * its list to the handler. The three columns are fixed. New ticks stop at maxCount, but
 * preselected paths are kept even when the scan never finds them.
 */
public class PhotoPickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";
    private static final int MAX_FILES = 500;
    private static final int MAX_DEPTH = 6;

    private final ArrayList<String> photos = new ArrayList<String>();
    private ArrayList<String> selected;
    private int maxCount;
    private BaseAdapter adapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            photos.addAll((List<String>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        ArrayList<String> original = getIntent().getStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS);
        selected = original == null ? new ArrayList<String>() : new ArrayList<String>(original);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("SELECTED_PHOTOS", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(doneButton);

        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PhotoPickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    cell.addView(new ImageView(PhotoPickerActivity.this));
                    CheckBox tick = new CheckBox(PhotoPickerActivity.this);
                    tick.setClickable(false);
                    tick.setFocusable(false);
                    cell.addView(tick);
                }
                String path = photos.get(position);
                Glide.with(PhotoPickerActivity.this).load(new File(path))
                        .apply(RequestOptions.centerCropTransform()).into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        new Thread() {
            public void run() {
                List<String> found = new ArrayList<String>();
                findImages(Environment.getExternalStorageDirectory(), 0, found);
                handler.sendMessage(handler.obtainMessage(1, found));
            }
        }.start();
    }

    /**
     * Walks the file system instead of querying the media store as the library does. It stops at
     * 500 paths, goes at most six folders below external storage, skips folders whose names start
     * with a dot, and matches by extension only, so gifs are never listed.
     */
    private static void findImages(File dir, int depth, List<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (found.size() >= MAX_FILES) {
                return;
            }
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH && !name.startsWith(".")) {
                    findImages(file, depth + 1, found);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                found.add(file.getAbsolutePath());
            }
        }
    }
}
