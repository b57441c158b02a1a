/*
 * Shows the signed-in user's profile from the shared CommonData.mUserInfo and lets some users
 * change their phone number and head picture before saving both to the server. Edits are staged
 * locally: a new picture path is stored as the head image view's tag and a new number goes into
 * the phone text, and each makes the save button visible. Saving sends the phone text and the
 * tagged picture as Base64. On success it copies the results back into mUserInfo and clears the
 * tag. Users of type "3" can edit neither the phone nor the head.
 */
package com.lorvilio.jxtp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.util.Base64Util;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.UpdateUserInfoParser;
import com.lorvilio.jxtp.util.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class UserInfoActivity extends EditPictureActivity implements OnClickListener{
	private TextView mTvPhone;
	private TextView mTvLabel03;
	private TextView mTvValue03;
	private TextView mTvLabel04;
	private TextView mTvValue04;
	private ImageView mIvHead;
	private AlertDialog mEditPhoneDialog;
	/**
	 * Separate from the AQueryUtil built for each request; this one only loads images into the
	 * head view.
	 */
	private AQuery mAQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mAQuery = new AQuery(this);
		initView();
	}
	
	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("我的资料");
		setRightText("保存");
		setRightMenuClickListener(this);
		setRightMenuVisibility(View.INVISIBLE);
		
		mIvHead = (ImageView)findViewById(R.id.ivHead_activity_userinfo);
		mTvPhone = (TextView) findViewById(R.id.tvPhone_activity_userinfo);
		mTvLabel03 = (TextView) findViewById(R.id.tvLabel03_activity_userinfo);
		mTvValue03 = (TextView) findViewById(R.id.tvValue03_activity_userinfo);
		mTvLabel04 = (TextView) findViewById(R.id.tvLabel04_activity_userinfo);
		mTvValue04 = (TextView) findViewById(R.id.tvValue04_activity_userinfo);
		mAQuery.id(mIvHead).image(CommonData.mUserInfo.imgPath, true, true, 0, R.drawable.user_head_default);
		mTvPhone.setText(CommonData.mUserInfo.phoneNo);
		mTvValue03.setText(CommonData.mUserInfo.trueName);
		// Types "3" and "5" show a name label and customerCode, and "4" shows a merchant label and
		// companyCode. Any other type keeps the layout's labels and leaves the fourth value unset.
		if ("3".equals(CommonData.mUserInfo.userType)) {
			mTvLabel03.setText("姓名");
			mTvLabel04.setText("证件号码");
			mTvValue04.setText(CommonData.mUserInfo.customerCode);
		} else if ("4".equals(CommonData.mUserInfo.userType)) {//商家
			mTvLabel03.setText("商户名称");
			mTvLabel04.setText("营业执照注册号");
			mTvValue04.setText(CommonData.mUserInfo.companyCode);
		} else if ("5".equals(CommonData.mUserInfo.userType)) {
			mTvLabel03.setText("姓名");
			mTvLabel04.setText("证件号码");
			mTvValue04.setText(CommonData.mUserInfo.customerCode);
		}
	}
	
	public void editHead(View v){
		if("3".equals(CommonData.mUserInfo.userType))
			return;
		// The picture chosen through the inherited dialog comes back in onPictureBack.
		setHeadZoomParam(1, 1, 180, 180);
		showDefaultHeadFromDialog();
	}
	
	@Override
	public void onClick(View v) {
		//保存
		if(v.getId() == R.id.tvRight_common_title_layout){
			submitUpdate();
		}
	}
	
	public void submitUpdate(){
		showProgressDialog();
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		UpdateUserInfoParser.MyRequestBody requestBody = new UpdateUserInfoParser.MyRequestBody();
		// An empty string is sent for the head when no new picture was picked, since getBase64Head
		// only reads a file when the image view has a tag.
		requestBody.setParameter(mTvPhone.getText().toString(), getBase64Head());
		httpRequest.excuteJson(CommonData.SEVER_HOST, requestBody, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					UpdateUserInfoParser paser = new UpdateUserInfoParser(json);
					if (paser.getResponse().mHeader.isSuccess()) {
						Toast.makeText(UserInfoActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
						CommonData.mUserInfo.phoneNo = mTvPhone.getText().toString();
						// Clearing the tag means a later save without a new pick sends no picture.
						// A non-empty body data then replaces the stored image path.
						mIvHead.setTag(null);
						setRightMenuVisibility(View.INVISIBLE);
						if(paser.getResponse().mBody != null && !TextUtils.isEmpty(paser.getResponse().mBody.data)){
							CommonData.mUserInfo.imgPath = paser.getResponse().mBody.data;
						}
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
						Toast.makeText(UserInfoActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Reads the whole file named by the head view's tag in 512-byte chunks and Base64-encodes it.
	 * With no tag, or if reading fails, it returns an empty string.
	 */
	public String getBase64Head() {
		String base64Head = "";
		if (mIvHead.getTag() != null) {
			FileInputStream fis = null;
			ByteArrayOutputStream bos = null;
			try {
				fis = new FileInputStream(mIvHead.getTag().toString());

				bos = new ByteArrayOutputStream();

				byte[] b = new byte[512];
				int len;
				while ((len = fis.read(b)) != -1) {
					bos.write(b, 0, len);
				}
				bos.flush();
				base64Head = Base64Util.encode(bos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return  base64Head;
	}
	
	
	/**
	 * 修改电话
	 * @param v
	 */
	public void editPhone(View v){
		if("3".equals(CommonData.mUserInfo.userType)) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("编辑电话");
		dialog.setMessage("修改后，该号码用于登录");
		final EditText editText = new EditText(this);
		dialog.setView(editText);
		editText.setHint("输入新手机号码");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newPhone = editText.getText().toString().trim();
				boolean verify = RegexUtil.compile(RegexUtil.Regex_Mobile, newPhone);
				try {
					// Sets the Dialog superclass field mShowing to the check result. For an
					// invalid number it becomes false, so the dismiss that follows a button press
					// finds the dialog not showing and leaves it open for another try.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, verify);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!verify) {
					Toast.makeText(UserInfoActivity.this, R.string.verify_phone_fail, Toast.LENGTH_SHORT).show();
				} else{
					// For a valid number mShowing stayed true, so this dismiss closes the dialog.
					// The number is only staged here and reaches the server on save.
					mEditPhoneDialog.dismiss();
					mTvPhone.setText(newPhone);
					setRightMenuVisibility(View.VISIBLE);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {//关闭
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A failed confirm may have set mShowing to false; restoring it to true lets
					// dismiss actually close the dialog.
					Field field = mEditPhoneDialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(mEditPhoneDialog, true);
					mEditPhoneDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mEditPhoneDialog = dialog.create();
		mEditPhoneDialog.show();
	}

	@Override
	public void onPictureBack(String picPath) {
		// The tag holds the picked file path that getBase64Head later reads.
		mAQuery.id(mIvHead).image(picPath, true, true, 0, 0);
		mIvHead.setTag(picPath);
		setRightMenuVisibility(View.VISIBLE);
	}
}
