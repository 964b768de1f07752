/*
 * Collects a unit's name, contact person, phone and license, and submits them on a background
 * thread while a progress dialog is shown. The clickListener checks the four fields in order and
 * shows a toast for the first one left empty. Otherwise it sends them with ApiRequests.getUnitInfo
 * using "set" and passes the result to handler on the UI thread. handler closes the dialog and, on
 * code 10000, opens UnitAuthPhotoActivity and finishes; any other outcome shows a toast. Back
 * returns to MainActivity.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.sjin.sign.demo.R;

public class UnitAuthActivity extends Activity {
	private EditText unitNameEdit;
	private EditText contactEdit;
	private EditText phoneEdit;
	private EditText licenseEdit;
	private LinearLayout backLayout;
	private Button nextButton;
	AppContext appContext;
	/**
	 * These fields are set on the UI thread before the request thread starts and are read by that
	 * thread.
	 */
	String userName;
	String unitName;
	String contactPerson;
	String phone;
	String license;

	/**
	 * Shown before each request and cancelled in every branch of handler.
	 */
	private ProgressDialog dialog;
	
	private String statusText = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.activity_unit_auth);

		if (!appContext.loggedIn) {
			Intent intent = new Intent();
			intent.setClass(UnitAuthActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		userName = appContext.loadUserInfo().getUserName();

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		
		backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
		backLayout.setOnClickListener(clickListener);

		unitNameEdit = (EditText) findViewById(R.id.edit_unitName);
		contactEdit = (EditText) findViewById(R.id.edit_contaceperson);
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		licenseEdit = (EditText) findViewById(R.id.edit_license);

	}

	/** ********************** 点击事件 ******************** */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_backlist:
				Intent intent = new Intent(UnitAuthActivity.this,MainActivity.class);
				startActivity(intent);
				UnitAuthActivity.this.finish();
				break;
			
			case R.id.btn_next:
				boolean isNotNull = true;
				// The user name is reloaded at submit time, so the request uses the current stored
				// user.
				userName = appContext.loadUserInfo().getUserName();

				// Trimming makes a field that holds only spaces count as empty.
				unitName = unitNameEdit.getText().toString().trim();
				contactPerson = contactEdit.getText().toString().trim();
				phone = phoneEdit.getText().toString().trim();
				license = licenseEdit.getText().toString().trim();
				// The else-if chain reports only the first empty field and stops there.
				if (unitName.equals("")) {
					Toast.makeText(
							UnitAuthActivity.this,
							UnitAuthActivity.this.getString(R.string.unitName_empty),
							Toast.LENGTH_SHORT).show();
					isNotNull = false;
				} else if (contactPerson.equals("")) {
					Toast.makeText(
							UnitAuthActivity.this,
							UnitAuthActivity.this.getString(R.string.contaceperson_empty),
							Toast.LENGTH_SHORT).show();
					isNotNull = false;
				} else if (phone.equals("")) {
					Toast.makeText(UnitAuthActivity.this, UnitAuthActivity.this.getString(R.string.tel_empty),
							Toast.LENGTH_SHORT).show();
					isNotNull = false;
				} else if (license.equals("")) {
					Toast.makeText(
							UnitAuthActivity.this,
							UnitAuthActivity.this.getString(R.string.license_empty),
							Toast.LENGTH_SHORT).show();
					isNotNull = false;
				}

				if (isNotNull) {
					// The dialog is indeterminate and not cancelable, so it stays up until handler
					// cancels it.
					dialog = ProgressDialog.show(UnitAuthActivity.this, null, "正在处理，请稍候...", true, false);
					new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								BaseData res = ApiRequests.getUnitInfo(appContext, userName, unitName, contactPerson, phone, license, "set");
								// A reply with code 10000 becomes what 1, any other code what 0,
								// and an AppException what -1.
								if (res.getCode() == 10000) {
									msg.obj = res;
									msg.what = 1;
								} else {
									msg.obj = res;
									msg.what = 0;
								}
							} catch (AppException e) {
								msg.obj = e;
								msg.what = -1;
							}
							handler.sendMessage(msg);
						}
					}.start();
				}
				break;

			default:
				break;
			}
		}
	};

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 and any unknown what value share the generic failure toast.
			case 0:
			default:
				dialog.cancel();
				Toast.makeText(UnitAuthActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				dialog.cancel();
				// On success the photo step is opened and this screen is finished.
				Intent intent = new Intent(UnitAuthActivity.this, UnitAuthPhotoActivity.class);
				startActivity(intent);
				UnitAuthActivity.this.finish();
				break;
			case -1:
				dialog.cancel();
				((AppException) msg.obj).showErrorToast(UnitAuthActivity.this);
				break;
			}
		}
	};
}
