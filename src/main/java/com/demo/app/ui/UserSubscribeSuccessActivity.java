/*
 * Shows an appointment-success screen whose button returns the user to a home screen chosen by the
 * stored user type, then closes this screen. The handler shows an AppException toast for what -1,
 * ignores 1, 2 and 3, and toasts the message of a BaseData object for any other value.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.bean.BaseData;
import com.sjin.sign.demo.R;

public class UserSubscribeSuccessActivity extends Activity {
	private Button backButton;
	private AppContext appContext;
	private int userType;
	private View.OnClickListener backClickListener = new View.OnClickListener() {		
		public final void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_auth_back:
				// The user type is read again on each click; type 3 opens TeacherActivity, and 1,
				// 2, 4 or any other value opens MainActivity.
				userType = appContext.loadUserInfo().getUserType();
				switch (userType){
					case 1 : intent = new Intent(UserSubscribeSuccessActivity.this,MainActivity.class);
						break;
					case 2 : intent = new Intent(UserSubscribeSuccessActivity.this,MainActivity.class);
						break;
					case 3 : intent = new Intent(UserSubscribeSuccessActivity.this,TeacherActivity.class);
						break;
					case 4 : intent = new Intent(UserSubscribeSuccessActivity.this,MainActivity.class);
						break;
					default: intent = new Intent(UserSubscribeSuccessActivity.this,MainActivity.class);
				}
				startActivity(intent);
				// finish removes this screen, so going back from the opened screen does not return
				// here.
				finish();
				break;
			}
		}
	};	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case -1:
				((AppException) msg.obj).showErrorToast(UserSubscribeSuccessActivity.this);
				break;
			default:
				// Any what other than 1, 2, 3 or -1 must carry a BaseData in obj, otherwise the
				// cast throws.
				Toast.makeText(UserSubscribeSuccessActivity.this, ((BaseData) msg.obj).getMsg(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_subscribe_success);
		appContext = (AppContext)getApplication();
		backButton = (Button) findViewById(R.id.btn_auth_back);
		backButton.setOnClickListener(backClickListener);
	}
}
