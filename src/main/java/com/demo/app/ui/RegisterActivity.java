/*
 * Registration screen that collects a user name, phone, password, SMS code and a user type chosen
 * by radio button, and runs its network calls on background threads that report to one shared
 * handler. The code button starts a countdown on itself and an SmsCodeThread. The register button
 * validates the input, shows a progress dialog and calls ApiRequests.getUserRegInfo. The handler
 * dismisses any dialog. After a successful registration it opens DisabilityNextActivity for user
 * type "1" or LoginActivity otherwise, then finishes. Registration is refused until the terms
 * screen has been opened.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.StringUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.CodeCountDownTimer;
import com.sjin.sign.demo.R;

/**
 * 注册界面：包括去注册详细界面
 */
public class RegisterActivity extends Activity {

	private Button registerButton;
	private Button registerCodeButton;
	private LinearLayout backLayout;
	private EditText userNameEdit;
	private EditText pwdEdit;
	private TextView lawText;
	private EditText codeEdit;
	private String userName;
	private EditText phoneEdit;
	private String phone;
	private String pwd;
	private String code;

	AppContext appContext;
	private RadioGroup userTypeGroup;
	private RadioButton disableUserRadio;
	private RadioButton teacherRadio;
	private RadioButton companyRadio;
	/**
	 * Type code sent to the server. It starts at "1", the same value the first radio button maps
	 * to, and the radio listener switches it among "1", "3" and "4".
	 */
	private String userType = "1";
	private ProgressDialog progressDialog;
	/**
	 * Only opening the terms screen sets this, and register will not proceed while it is false.
	 */
	private boolean lawAgreed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regsiter);

		appContext = (AppContext) getApplication();
		registerCodeButton = (Button) findViewById(R.id.register_btn_code);
		registerCodeButton.setOnClickListener(clickListener);
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(clickListener);
		backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
		backLayout.setOnClickListener(clickListener);
		userNameEdit = (EditText)  findViewById(R.id.edit_userName);
		// Limits the user name to the characters listed in the login_only_can_input string
		// resource.
		userNameEdit.setKeyListener(digitsListener);
		lawText = (TextView) findViewById(R.id.tv_law);
		lawText.setOnClickListener(clickListener);
		pwdEdit = (EditText)  findViewById(R.id.edit_pwd);
		phoneEdit = (EditText)  findViewById(R.id.edit_phone);
		codeEdit = (EditText)  findViewById(R.id.edit_code);

		userTypeGroup = (RadioGroup) findViewById(R.id.rg_register_user);
		disableUserRadio = (RadioButton) findViewById(R.id.rb_register_disableuser);
		teacherRadio = (RadioButton) findViewById(R.id.rb_register_teacher);
		companyRadio = (RadioButton) findViewById(R.id.rb_register_company);
		userTypeGroup.setOnCheckedChangeListener(radioListener);
	}

	/**
	 * 程序的输入限定
	 */
	private DigitsKeyListener digitsListener = new DigitsKeyListener() {
		@Override
		protected char[] getAcceptedChars() {
			return getResources().getString(
					R.string.login_only_can_input).toCharArray();
		}

		@Override
		public int getInputType() {
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

	};

	private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids not listed here leave userType unchanged.
			switch (checkedId) {
				case R.id.rb_register_disableuser:
					userType = "1";
					break;
				case R.id.rb_register_teacher:
					userType ="3";
					break;
				case R.id.rb_register_company:
					userType = "4";
					break;
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {// 根据id响应不同事件
				// 获取验证码
				case R.id.register_btn_code:
					new CodeCountDownTimer(registerCodeButton).start();
					phone = phoneEdit.getText().toString().trim();
					// SmsCodeThread posts to the same handler as registration, using what 2 on
					// success.
					new SmsCodeThread(RegisterActivity.this, phone).start();
					break;
				// 返回
				case R.id.iv_backlist:
					finish();
					break;
				//法律条款
				case R.id.tv_law:
					// Opening the terms page is what counts as agreement; register checks this
					// flag last.
					lawAgreed = true;
					intent = new Intent(RegisterActivity.this, LawActivity.class);
					startActivity(intent);
					break;
				// 注册
				case R.id.btn_register:
					userName = userNameEdit.getText().toString().trim();
					pwd = pwdEdit.getText().toString().trim();
					phone = phoneEdit.getText().toString().trim();
					code = codeEdit.getText().toString().trim();
					register(userName, phone, pwd, code);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * The checks run in order and stop at the first failure, each with its own toast: empty name,
	 * phone rejected by StringUtils.isMobileNumber, empty password, password under 6 characters,
	 * terms not opened. Example: the password "abc12" fails the length check, but only after the
	 * name and phone pass.
	 */
	private void register(final String userName, final String phone, final String pwd, final String code) {
		boolean validate = true;// 验证是否正确
		if (userName.equals("")) {
			Toast.makeText(this, getString(R.string.account_empty),
					Toast.LENGTH_SHORT).show();
			validate = false;
		} else if (!StringUtils.isMobileNumber(phone)) {
			Toast.makeText(this, getString(R.string.mobile_error),
					Toast.LENGTH_SHORT).show();
			validate = false;
		} else if (pwd.equals("")) {
			Toast.makeText(this, getString(R.string.pwd_empty),
					Toast.LENGTH_SHORT).show();
			validate = false;
		} else if(pwd.length() < 6) {
			ToastUtils.showToast(this,getString(R.string.pwd_length_err));
			validate = false;
		} else if(!lawAgreed) {
			CommonUtils.showToast(this,"请同意遵守相关法律条款");
			validate = false;
		}

		if (validate) {
			// Indeterminate dialog that cannot be cancelled by the user; handler cancels it when
			// any message arrives.
			progressDialog = ProgressDialog.show(RegisterActivity.this, null, "正在注册，请稍候...", true, false);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						BaseData baseData = ApiRequests.getUserRegInfo(
								appContext, userName, phone, pwd, userType, code);
						// 10000 marks success (what 1). Any other code keeps the BaseData so
						// handler can show the server's message, and exceptions become what -1.
						if (baseData.getCode() == 10000) {
							msg.obj = baseData;
							msg.what = 1;// 成功
						} else {
							msg.obj = baseData;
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
	}

	/**
	 * Receives messages from both the registration thread and SmsCodeThread. It is created on the
	 * main thread, so it can update views and start activities.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Null until the first registration attempt, for example when only an SMS code has
			// been requested.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
				case 1:
					// User type "1" goes on to a second registration step, with the user name
					// passed in the extras; other types go straight to login.
					if(userType.equals("1")) {
						Intent intent;
						Bundle b = new Bundle();
						intent = new Intent(RegisterActivity.this, DisabilityNextActivity.class);
						b.putString("userName", userName);
						intent.putExtras(b);
						startActivity(intent);
					} else {
						Toast.makeText(RegisterActivity.this, getString(R.string.register_sucess),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					// Both success branches finish this screen, so back does not return to the
					// registration form.
					finish();
					break;
				// A successful SMS code request needs no further feedback here.
				case 2:
					break;
				case -1:// 网络异常，数据有异
					((AppException) msg.obj).showErrorToast(RegisterActivity.this);
					break;
				// what 0 from either thread: the server's BaseData message is shown as a toast.
				default:
					BaseData baseData=(BaseData) msg.obj;
					Toast.makeText(RegisterActivity.this,
							baseData.getMsg(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
