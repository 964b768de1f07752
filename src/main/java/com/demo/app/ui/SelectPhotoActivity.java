/*
 * Screen for composing a post of text plus photos. selectedPhotos holds the chosen file paths and
 * is shared with PhotoAdapter, which shows them in a three-column grid whose items can be
 * reordered by dragging through ItemTouchHelper. Several buttons open PhotoPicker with different
 * options, and onActivityResult replaces the selection with the picker's result. Item clicks
 * delete a photo, reopen the picker with the current selection, or preview. Publishing compresses
 * each photo into a new JPEG and sends the files with the URL-encoded text through
 * ApiClient.uploadImages. On a non-null result it broadcasts "refresh" and finishes.
 */
package com.demo.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.demo.app.AppContext;
import com.demo.app.adapter.PhotoAdapter;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ApiClient;
import com.demo.app.common.BroadcastHelper;
import com.demo.app.common.ImageFileUtils;
import com.demo.app.common.StringUtils2;
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;
import me.iwf.photopicker.drag.ItemTouchCallback;
import me.iwf.photopicker.drag.ItemTouchListener;

public class SelectPhotoActivity extends AppCompatActivity implements ItemTouchListener {

    private PhotoAdapter photoAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Ordered list of photo paths. The adapter reads this same list, so each change made here is
     * followed by a notify call.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private EditText contentEdit;
    private UserInfo.UserInfoModel userInfo;
    private ApiClient uploadManager;
    private AppContext appContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        uploadManager = ApiClient.getInstance();
        appContext = (AppContext) getApplication();
        userInfo = appContext.loadUserInfo();

        photoAdapter = new PhotoAdapter(this, this, selectedPhotos);
        // Static limit, set after the adapter is built. It is also the picker count used when the
        // selection cell is clicked.
        PhotoAdapter.maxCount = 2;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The callback receives this activity, so finished drags arrive in onItemMove below.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(SelectPhotoActivity.this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(photoAdapter);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        contentEdit = (EditText) findViewById(R.id.et_moment_add_content);
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker buttons differ only in options: photo count, camera, preview and
                // GIFs. Each picker's selection comes back through onActivityResult.
                new PhotoPicker.PhotoPickerBuilder()
                        .setPhotoCount(9)
                        .setGridColumnCount(4)
                        .start(SelectPhotoActivity.this);
            }
        });

        findViewById(R.id.button_no_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoPicker.PhotoPickerBuilder()
                        .setPhotoCount(7)
                        .setShowCamera(false)
                        .setPreviewEnabled(false)
                        .start(SelectPhotoActivity.this);
            }
        });

        findViewById(R.id.button_one_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoPicker.PhotoPickerBuilder()
                        .setPhotoCount(1)
                        .start(SelectPhotoActivity.this);
            }
        });

        findViewById(R.id.button_photo_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoPicker.PhotoPickerBuilder()
                        .setShowCamera(true)
                        .setShowGif(true)
                        .start(SelectPhotoActivity.this);
            }
        });

        findViewById(R.id.btn_pub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();

                // Publishing needs non-empty text or at least one photo; otherwise a prompt toast
                // is shown.
                if(((content != null) && (content.length() > 0)) || selectedPhotos.size() != 0) {

                    List<File> fileList = new ArrayList<>();
                    if(selectedPhotos.size() > 0) {
                       for (String path : selectedPhotos) {
                           // Each photo is compressed into a new file under the portrait directory
                           // with a generated name, and the upload sends these copies rather than
                           // the picked originals.
                           path = ImageFileUtils.compressImageFile(path, ImageFileUtils.portraitDirectory + StringUtils2.generateFileName() + ".jpg");
                           fileList.add(new File(path));
                       }
                    }
                    // Cancelled first thing in onResult, whatever the outcome.
                    final ProgressDialog dialog = ProgressDialog.show(SelectPhotoActivity.this, null, "正在发布中，请稍候...", true, false);
                    // the text is sent as a query parameter, so it must be encoded
                    String detail = content;
                    try {
                        // If encoding throws, detail keeps the unencoded text.
                        detail = URLEncoder.encode(content, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The user id and text travel in the query string, and the compressed files go
                    // to uploadImages. A null result is treated as a network failure, and any
                    // other result counts as success.
                    uploadManager.uploadImages("http://api.app-backend.example/api/Upload/PostMultiFormData?uid=" + userInfo.getUserId() + "&detail=" + detail, fileList, new ApiClient.StringCallback() {
                        @Override
                        public void onResult(String result) {
                            dialog.cancel();
                            if (result == null) {
                                ToastUtils.showToast(SelectPhotoActivity.this, "当前网络信号差，请确认是否链接网络！");
                                return;
                            }
                            // Reaches the receiver that RecyclerViewExampleActivity registers for
                            // "refresh", which reloads its feed.
                            BroadcastHelper.sendCartBroadcast(SelectPhotoActivity.this,"refresh");
                            finish();
                        }
                    });
                } else {
                    ToastUtils.showToast(SelectPhotoActivity.this,"是不是说点什么");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two picker request codes are handled. The list is cleared first, so a missing
        // intent or extra leaves the selection empty.
        if (resultCode == RESULT_OK && (requestCode == 233
                || requestCode == 666)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedPhotos.clear();

            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(int position, View v) {
        if (v.getId() == R.id.del) {
            // Removes the path at the clicked position and animates only that item.
            selectedPhotos.remove(position);
            photoAdapter.paths = selectedPhotos;
            photoAdapter.notifyItemRemoved(position);

        }

        if (v.getId() == R.id.v_selected) {
            // Reopens the picker with the current paths preselected and limited to maxCount (2).
            // The picker's answer replaces the list in onActivityResult.
            new PhotoPicker.PhotoPickerBuilder()
                    .setPhotoCount(PhotoAdapter.maxCount)
                    .setShowCamera(true)
                    .setPreviewEnabled(true)
                    .setSelected(selectedPhotos)
                    .start(SelectPhotoActivity.this);
        }

        if (v.getId() == R.id.iv_photo) {
            // Previews all selected photos, starting at the one clicked.
            new PhotoPreview.PhotoPreviewBuilder()
                    .setPhotos(selectedPhotos)
                    .setCurrentItem(position)
                    .start(SelectPhotoActivity.this);
        }
    }

    @Override
    public synchronized void onItemMove(int fromPosition, int toPosition) {
        // Moves one path to toPosition by repeated adjacent swaps, shifting the paths in between
        // by one step; targets past the last photo are ignored. Example: on [A,B,C], a move from 0
        // to 2 swaps (0,1) then (1,2), giving [B,C,A]. A move from 2 to 0 swaps (2,1) then (1,0),
        // giving [C,A,B].
        if (toPosition <= selectedPhotos.size() - 1) {

            if (fromPosition > toPosition) {
                int steps = fromPosition - toPosition;
                for (int i = 0; i < steps; i++) {
                    Collections.swap(selectedPhotos, fromPosition - i, fromPosition - i - 1);
                }
            }
            if (fromPosition < toPosition) {
                int steps = toPosition - fromPosition;
                for (int i = 0; i < steps; i++) {
                    Collections.swap(selectedPhotos, fromPosition + i, fromPosition + i + 1);
                }
            }


            photoAdapter.paths = selectedPhotos;
            photoAdapter.notifyItemMoved(fromPosition, toPosition);
            // Afterwards only the moved item's position stays in the adapter's selectedPositions
            // map, stored as both key and value.
            photoAdapter.selectedPositions.clear();
            photoAdapter.selectedPositions.put(toPosition, toPosition);

        }
    }

}
