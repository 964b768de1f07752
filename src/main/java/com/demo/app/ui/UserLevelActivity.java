/*
 * Lists the translator levels. onCreate starts a worker thread that fetches them with
 * ApiRequests.getUserLevelList, and the handler puts them into the ListView through
 * UserLevelAdapter or shows a toast. The result travels as a Message whose what is 1 for code
 * 10000, 0 for any other code and -1 for an AppException.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.adapter.UserLevelAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.UserLevelInfo;
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

/**
 * 翻译员等级说明
 */
public class UserLevelActivity extends Activity {

    private AppContext appContext;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level);
        appContext = (AppContext) getApplication();
        listView = (ListView) findViewById(R.id.lv_user_level);
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fetch runs off the main thread, and a new fetch starts each time the activity is
        // created.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    UserLevelInfo info = ApiRequests.getUserLevelList(appContext);
                    msg.what = info.getCode() == 10000 ? 1 : 0;
                    msg.obj = info;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Built without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs there and may set the adapter.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UserLevelInfo info = (UserLevelInfo) msg.obj;
                    // The adapter gets the levels list from the response's data; the ListView
                    // stays empty until this answer arrives.
                    listView.setAdapter(new UserLevelAdapter(UserLevelActivity.this, info.data.levels));
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(UserLevelActivity.this);
                    break;
                default:
                    // what 0 means a code other than 10000: the server's message is shown and
                    // nothing is listed.
                    ToastUtils.showToast(UserLevelActivity.this, ((UserLevelInfo) msg.obj).getMsg());
                    break;
            }
        }
    };
}
