// Stand-in for the NetEase video-call kit's AVChatActivity: no call cloud here, so it is a plain call screen
// (the account and a hang-up button) whose hang-up reports the call's duration in seconds to the listener.
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets up no audio or video and ignores callType and source. The screen shows only the display
 * name and a hang-up button. Hang-up reports whole seconds counted from onCreate, with an empty
 * color.
 */
public class AVChatActivity extends Activity {
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME";

    private static int leftCount;
    private static OnUiExitListener onUiExitListener;

    private long startTime;

    public interface OnUiExitListener {
        void setServiceLog(long dur, String account, String color);
    }

    public static void setLeftCount(int count) {
        leftCount = count;
    }

    public static void setOnUiExitListener(OnUiExitListener listener) {
        onUiExitListener = listener;
    }

    public static void outgoingCall(Context context, String account, String displayName, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_DISPLAY_NAME, displayName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String account = getIntent().getStringExtra(KEY_ACCOUNT);
        startTime = SystemClock.elapsedRealtime();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameText = new TextView(this);
        nameText.setText(getIntent().getStringExtra(KEY_DISPLAY_NAME));
        root.addView(nameText);
        Button hangUpButton = new Button(this);
        hangUpButton.setText("挂断");
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long dur = (SystemClock.elapsedRealtime() - startTime) / 1000;
                if (onUiExitListener != null) {
                    onUiExitListener.setServiceLog(dur, account, "");
                }
                finish();
            }
        });
        root.addView(hangUpButton);
        setContentView(root);
    }
}
