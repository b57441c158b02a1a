/*
 * Logs a user in with phone and password and remembers the last phone used. onResume refills the
 * phone field from SharedPreferencesUtil; login validates locally and then posts through
 * HttpRequest. On success it stores the parsed user in CommonData's static fields, where other
 * screens read it, caches the phone and closes.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.LoginParser;
import com.lorvilio.jxtp.util.RegexUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText mEtPhone;
	private EditText mEtPassword;

	private SharedPreferencesUtil mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mPreferencesUtil = new SharedPreferencesUtil(this);
		initView();
	}

	private void initView() {
		mEtPhone = (EditText) findViewById(R.id.etPhone_activity_login);
		mEtPassword = (EditText) findViewById(R.id.etPassword_activity_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so after returning from registration or recovery the phone field
		// is reset to the cached account.
		mEtPhone.setText(mPreferencesUtil
				.getCacheData(SharedPreferencesUtil.Key.Last_login_accunt));
	}

	public void close(View view) {
		finish();
	}

	/**
	 * 登陆
	 * 
	 * @param v
	 */
	public void login(View v) {
		String phone = mEtPhone.getText().toString().trim();
		String pwd = mEtPassword.getText().toString().trim();

		// Checks stop at the first failure and move focus to the field at fault. The password is
		// trimmed, so one made only of spaces counts as empty.
		if (!RegexUtil.compile(RegexUtil.Regex_Mobile, phone)) {
			Toast.makeText(this, R.string.verify_phone_fail, Toast.LENGTH_SHORT)
					.show();
			mEtPhone.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			mEtPassword.requestFocus();
		} else {
			showProgressDialog(null, "正在登录");
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			LoginParser.MyRequestBody body = new LoginParser.MyRequestBody();
			body.setParameter(phone, pwd);

			request.excuteJson(CommonData.SEVER_HOST, body, aQuery,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							LoginActivity.this.dismissProgressDialog();
							if (json != null) {
								LoginParser paser = new LoginParser(json);
								// Success needs header success and a non-null body; the body's
								// data becomes the shared current user.
								if (paser.getResponse().mHeader.isSuccess() 
										&& paser.getResponse().mBody != null) {
									// 登录成功
									CommonData.mUserInfo = paser.getResponse().mBody.data;
									// Records the new user's id as the last logged-in user
									// alongside the user itself.
									CommonData.mLastLoginHistoryUserId = CommonData.mUserInfo.userId;
									// 缓存登录过的帐号
									mPreferencesUtil
											.cacheData(
													SharedPreferencesUtil.Key.Last_login_accunt,
													phone);

									LoginActivity.this.finish();
								} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									Toast.makeText(LoginActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else
									Toast.makeText(LoginActivity.this,
											R.string.network_error,
											Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this,
										R.string.network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	public void regist(View v) {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	public void findPwd(View v) {
		Intent intent = new Intent(this, FindPwdActivity.class);
		startActivity(intent);
	}
}
