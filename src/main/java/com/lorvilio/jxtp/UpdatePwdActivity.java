/*
 * Lets a signed-in user change their password. The three fields feed a submit button, and submit
 * checks them locally. Only when they pass does it post the old and new password to the server and
 * report the parsed reply in a toast. initView must run before submit, since submit reads the
 * fields it assigns.
 */
package com.lorvilio.jxtp;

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
import com.lorvilio.jxtp.parser.UpdatePwdParser;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity{
	private EditText mEtOldPwd;
	private EditText mEtNewPwd01;
	private EditText mEtNewPwd02;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		initView();
	}

	private void initView() {
		setTitle("修改密码");
		setDefaultLeftMenuClickListener();
		mEtOldPwd = (EditText) findViewById(R.id.etOldPwd_activity_update_pwd);
		mEtNewPwd01 = (EditText) findViewById(R.id.etNewPwd1_activity_update_pwd);
		mEtNewPwd02 = (EditText) findViewById(R.id.etNewPwd2_activity_update_pwd);
		View btnSubmit =  findViewById(R.id.tvSubmit_activity_update_pwd);
		// The watcher is built and not kept, so anything it does to the submit view and the three
		// fields is set up inside its constructor.
		new RegistActivity.MyTextWatcher(btnSubmit, mEtOldPwd, mEtNewPwd01, mEtNewPwd02);
	}
	
	/**
	 * Checks run in order and stop at the first failure, focusing the field to fix: an empty old
	 * password, then a trimmed new password under 6 characters ("abc12" fails, "abc123" passes),
	 * then a mismatch with the repeat field.
	 */
	public void submit(View v){
		String oldPwd = mEtOldPwd.getText().toString().trim();
		String newPwd01 = mEtNewPwd01.getText().toString().trim();
		String newPwd02 = mEtNewPwd02.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			mEtOldPwd.requestFocus();
			return;
		}else if (newPwd01.length() < 6) {
			Toast.makeText(this, "新密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			mEtNewPwd01.requestFocus();
			return;
		} else if(!newPwd01.equals(newPwd02)){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			mEtNewPwd01.requestFocus();
			return;
		}
		
		// The callback dismisses this dialog first, so every outcome below leaves the screen
		// usable.
		showProgressDialog();
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		UpdatePwdParser.MyRequestBody requestBody = new UpdatePwdParser.MyRequestBody();
		requestBody.setParameter(oldPwd, newPwd01);
		httpRequest.excuteJson(CommonData.SEVER_HOST, requestBody, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					UpdatePwdParser paser = new UpdatePwdParser(json);
					// On success all three fields are cleared and focus returns to the
					// old-password field. Otherwise the server's description is shown, falling
					// back to the generic network error when it is empty or the reply is null.
					if (paser.getResponse().mHeader.isSuccess()) {
						Toast.makeText(UpdatePwdActivity.this,"密码修改成功", Toast.LENGTH_SHORT).show();
						mEtOldPwd.getText().clear();
						mEtNewPwd01.getText().clear();
						mEtNewPwd02.getText().clear();
						mEtOldPwd.requestFocus();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
						Toast.makeText(UpdatePwdActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UpdatePwdActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UpdatePwdActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
