/*
 * Shows one message passed from MsgListActivity: the model is read back from the "MsgInfo"
 * serializable extra, its add time is formatted with StringUtils2 and its text is shown, and the
 * back bar closes the screen.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.demo.app.bean.MessageInfo;
import com.demo.app.common.StringUtils2;
import com.sjin.sign.demo.R;

/**
 * 消息详情页面
 */
public class MsgDetailActivity extends Activity {

    public MessageInfo.MessageInfoList.MessageInfoModel message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the "MsgInfo" extra that ItemClickListener puts; the date and text below are
        // read from this model directly.
        message=(MessageInfo.MessageInfoList.MessageInfoModel)bundle.getSerializable("MsgInfo");
        LinearLayout llBack = (LinearLayout)findViewById(R.id.iv_backlist);
        TextView tvDate = (TextView)findViewById(R.id.tv_msg_date);

        TextView tvDetail = (TextView)findViewById(R.id.tv_msg_detail);
        tvDate.setText(StringUtils2.formatTime(message.getAddTime()));
        tvDetail.setText(message.getMsg());
        llBack.setOnClickListener(new BackClickListener(this));
    }

}
