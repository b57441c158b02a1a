/*
 * Sends a password-recovery request for a phone number after a local picture-code check. initView
 * draws a code image from the shared RandCode instance, check compares the typed code with that
 * same instance's current code, and submit posts the phone through HttpRequest only when check
 * passes. Tapping refresh draws a new image, so a code typed for an earlier image no longer
 * matches.
 */
package com.lorvilio.jxtp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.GetVerifyCodeParser;
import com.lorvilio.jxtp.util.RandCode;
import com.lorvilio.jxtp.util.RegexUtil;

import org.json.JSONObject;

/**
 * find pwd
 * 找回密码
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtPhone;
	private EditText mEtVeryCode;
	private ImageView mIvVeryCode;
	private TextView mTvNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("找回密码");
		mEtPhone = (EditText) findViewById(R.id.etPhone_activity_find_pwd);
		mEtVeryCode = (EditText) findViewById(R.id.etVeryCode_activity_find_pwd);
		mIvVeryCode = (ImageView) findViewById(R.id.ivVeryCode_activity_find_pwd);
		mTvNext = (TextView) findViewById(R.id.tvSubmit_activity_find_pwd);

		mTvNext.setOnClickListener(this);
		findViewById(R.id.tvRefreshCode_activity_find_pwd).setOnClickListener(
				this);

		// Builds a RegistActivity.MyTextWatcher over the next button and both input fields; the
		// instance is not stored here.
		new RegistActivity.MyTextWatcher(mTvNext, mEtPhone, mEtVeryCode);

		// Draws the first code image so there is a code to copy before refresh is ever tapped.
		mIvVeryCode.setImageBitmap(RandCode.getInstance().createBitmap());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSubmit_activity_find_pwd) {
			if (check())
				submit();
		} else if (v.getId() == R.id.tvRefreshCode_activity_find_pwd) {
			mIvVeryCode.setImageBitmap(RandCode.getInstance().createBitmap());
		}
	}

	/**
	 * Runs three checks in order and stops at the first failure, showing one toast. For example, a
	 * valid phone with code "ab1" gets the 4-digit toast because its length is 3. The code
	 * comparison ignores case, so "a3kd" matches "A3KD".
	 */
	private boolean check() {
		boolean result = false;
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtVeryCode.getText().toString().trim();

		if (!RegexUtil.compile(RegexUtil.Regex_Mobile, phone)) {
			Toast.makeText(this, R.string.verify_phone_fail, Toast.LENGTH_SHORT)
					.show();
		} else if (code.length() < 4) {
			Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
		} else if (!code.toUpperCase().equals(
				RandCode.getInstance().getCode().toUpperCase())) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	private void submit() {
		// The dialog opened here is dismissed first thing in the callback, whatever the outcome.
		showProgressDialog(null, "找回密码申请中...");
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GetVerifyCodeParser.MyRequestBody body = new GetVerifyCodeParser.MyRequestBody();
		String phone = mEtPhone.getText().toString().trim();
		body.setParameter(phone);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						FindPwdActivity.this.dismissProgressDialog();
						// A null json shows the network error. On header success a long toast is
						// shown and the screen closes; otherwise the server's respDesc is shown if
						// non-empty, else the generic network error.
						if (json != null) {
							GetVerifyCodeParser paser = new GetVerifyCodeParser(
									json);
							if (paser.getResponse().mHeader.isSuccess()) {
								Toast.makeText(FindPwdActivity.this,
										"申请已发送，等待管理员与你联系", Toast.LENGTH_LONG)
										.show();
								FindPwdActivity.this.finish();
							} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								Toast.makeText(FindPwdActivity.this,
										paser.getResponse().mHeader.respDesc,
										Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(FindPwdActivity.this,
										R.string.network_error,
										Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPwdActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
}
