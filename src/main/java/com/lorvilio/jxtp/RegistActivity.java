/*
 * Runs a two-step account sign-up. A phone number is first checked against the server, then
 * confirmed through an SMS code from SMSSDK, and only then does the screen move on to a
 * registration form that posts identity and password details. Two tabs choose between two form
 * variants, and switching tab returns to the phone step and clears every field. SMSSDK results and
 * countdown ticks go through one Handler as message codes, which drive the resend countdown, the
 * step change and the error toasts. mPhoneNum is the state shared across steps: it is set when a
 * code is submitted, sent with registration, and cached on success.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.AccountRegisterParser;
import com.lorvilio.jxtp.parser.CheckPhoneRegistedlParser;
import com.lorvilio.jxtp.parser.CheckVerifyCodeParser;
import com.lorvilio.jxtp.util.RegexUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{

	/**
	 * Tab buttons. Only mRbtnTab01's checked state is read, and it chooses which step-two layout
	 * to show.
	 */
	private RadioButton mRbtnTab01;
	private RadioButton mRbtnTab02;

	/**
	 * Step indicators, checked by skipViewTo to match the visible step. Nothing reads them back.
	 */
	private RadioButton mRbtnStep01;
	private RadioButton mRbtnStep02;

	/**
	 * The step-one layout and the two step-two layouts. For step 1 or 2, skipViewTo leaves exactly
	 * one of the three visible.
	 */
	private View vStep01;
	private View vStep0201;
	private View vStep0202;

	private TextView mTvNext;
	private TextView mTvSubmit01;
	private TextView mTvSubmit02;

	private EditText mEtPhone;
	private EditText mEtVerifyCode;
	private TextView mTvGetVerifyCode;

	private CheckBox mChkProtocol;
	private TextView mTvProtocol;

	private EditText mEtCDNum01;
	private EditText mEtRealName01;
	private EditText mEtTjrName;
	private EditText mEtTjrPhone;
	private EditText mEtPwd0101;
	private EditText mEtPwd0102;

	private EditText mEtCDNum02;
	private EditText mEtRealName02;
	private EditText mEtJobNum;
	private EditText mEtPwd0201;
	private EditText mEtPwd0202;

	/**
	 * Seconds of countdown before the verification code can be requested again.
	 */
	private final int mWaitTime = 60;
	/**
	 * Remaining seconds. Each message 0 tick decreases it by one, and messages 1 and 2 reset it to
	 * mWaitTime.
	 */
	private int mCurrentTime = mWaitTime;
	/**
	 * Phone number without the +86 prefix, stored when a code is submitted. It is null until then.
	 */
	private String mPhoneNum;
	/** Registered with SMSSDK in onCreate and unregistered in onDestroy. */
	private EventHandler mEventHandler;

	/**
	 * Handles message codes 0 (countdown tick), 1 (stop the countdown and reset the button), 2
	 * (code sent, so start the countdown), 3 (code verified, so go to step two) and 100 (show
	 * msg.obj as an error). It is built without a Looper argument, so it runs on the thread that
	 * constructs the activity, and SMSSDK callbacks that post here have their UI work done there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if (msg.what == 0)
			{
				// With mCurrentTime at 60, ticks one second apart show 60 down to 1, and the tick
				// after 1 restores the label, so the button stays disabled for about 61 seconds.
				if (mCurrentTime > 0)
				{
					mTvGetVerifyCode.setText(String.format("（%d）获取验证码", mCurrentTime));
					mTvGetVerifyCode.setEnabled(false);
					--mCurrentTime;
					sendEmptyMessageDelayed(0, 1000);
				} else
				{
					mTvGetVerifyCode.setText("获取验证码");
					mTvGetVerifyCode.setEnabled(true);
				}
			} else if (msg.what == 1)
			{
				// Each tick schedules the next, so removing the pending tick ends the whole chain.
				removeMessages(0);
				mTvGetVerifyCode.setText("获取验证码");
				mTvGetVerifyCode.setEnabled(true);
				mCurrentTime = mWaitTime;
			} else if (msg.what == 2)
			{
				dismissProgressDialog();
				Toast.makeText(RegistActivity.this, "验证码已下发，请注意查收短信", Toast.LENGTH_LONG).show();
				mCurrentTime = mWaitTime;
				// Restarts from the full wait. The first tick, one second later, is what disables
				// the button.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			} else if (msg.what == 3)
			{
				// skipViewTo posts message 1 itself, so entering step two also stops the countdown
				// and clears every input, including the phone field.
				skipViewTo(2, true);
				dismissProgressDialog();
			} else if (msg.what == 100)
			{
				dismissProgressDialog();
				// msg.obj must not be null. Every sender of 100 in this class passes a non-empty
				// String.
				Toast.makeText(RegistActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		initView();
		initMobSMS();
	}

	/**
	 * Finds every view and attaches listeners. It runs before initMobSMS, and handler messages
	 * also touch these fields.
	 */
	private void initView()
	{
		setTitle("注册");
		setDefaultLeftMenuClickListener();

		mRbtnTab01 = (RadioButton) findViewById(R.id.rBtnTab01_activity_regist);
		mRbtnTab02 = (RadioButton) findViewById(R.id.rBtnTab02_activity_regist);

		mRbtnStep01 = (RadioButton) findViewById(R.id.rBtnStep01_activity_regist);
		mRbtnStep02 = (RadioButton) findViewById(R.id.rBtnStep02_activity_regist);

		vStep01 = findViewById(R.id.llStep01Layout_activity_regist);
		vStep0201 = findViewById(R.id.llStep02Layout01_activity_regist);
		vStep0202 = findViewById(R.id.llStep02Layout02_activity_regist);

		mTvNext = (TextView) findViewById(R.id.tvNext_activity_regist);
		mTvSubmit01 = (TextView) findViewById(R.id.tvSubmit01_activity_regist);
		mTvSubmit02 = (TextView) findViewById(R.id.tvSubmit02_activity_regist);

		mTvNext.setOnClickListener(this);
		mTvSubmit01.setOnClickListener(this);
		mTvSubmit02.setOnClickListener(this);

		RadioGroup rg = (RadioGroup) findViewById(R.id.rGroupTab_activity_regist);
		rg.setOnCheckedChangeListener(this);

		mEtPhone = (EditText) findViewById(R.id.etPhone_activity_regist);
		mEtVerifyCode = (EditText) findViewById(R.id.etVerifyCode_activity_regist);
		mTvGetVerifyCode = (TextView) findViewById(R.id.tvGetVerifyCode_activity_regist);
		mTvGetVerifyCode.setOnClickListener(this);

		mChkProtocol = (CheckBox) findViewById(R.id.chkProtocol_activity_regist);
		mTvProtocol = (TextView) findViewById(R.id.tvProtocol_activity_regist);
		// Wraps the layout's label in u tags and parses it as HTML to underline it. Any markup
		// characters already in the label would be parsed too.
		mTvProtocol.setText(Html.fromHtml(String.format("<u>%s</u>", mTvProtocol.getText())));
		mTvProtocol.setOnClickListener(this);

		mEtCDNum01 = (EditText) findViewById(R.id.etCDNum01_activity_regist);
		mEtRealName01 = (EditText) findViewById(R.id.etRealName01_activity_regist);
		mEtTjrName = (EditText) findViewById(R.id.etTjrName_activity_regist);
		mEtTjrPhone = (EditText) findViewById(R.id.etTjrPhone_activity_regist);
		mEtPwd0101 = (EditText) findViewById(R.id.etPwd0101_activity_regist);
		mEtPwd0102 = (EditText) findViewById(R.id.etPwd0102_activity_regist);

		mEtCDNum02 = (EditText) findViewById(R.id.etCDNum02_activity_regist);
		mEtRealName02 = (EditText) findViewById(R.id.etRealName02_activity_regist);
		mEtJobNum = (EditText) findViewById(R.id.etJobNum_activity_regist);
		mEtPwd0201 = (EditText) findViewById(R.id.etPwd0201_activity_regist);
		mEtPwd0202 = (EditText) findViewById(R.id.etPwd0202_activity_regist);

		// Each watcher registers itself on its fields, so the listeners alone keep it alive.
		// Because mChkProtocol is typed as CheckBox, the checkbox overload is chosen and Next also
		// needs the protocol box ticked. Until a watched field or the box changes, each button
		// keeps its layout state.
		new MyTextWatcher(mTvNext, mChkProtocol, mEtPhone, mEtVerifyCode);
		new MyTextWatcher(mTvSubmit02, mEtCDNum02, mEtRealName02, mEtJobNum, mEtPwd0201, mEtPwd0202);
		new MyTextWatcher(mTvSubmit01, mEtCDNum01, mEtRealName01, mEtPwd0101, mEtPwd0102);
	}

	// 短信SDK初始化
	private void initMobSMS()
	{
		// Initializes the SDK and registers one handler. Its afterEvent only posts messages to
		// mHandler and leaves all UI changes to that handler.
		SMSSDK.initSDK(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
		EventHandler eh = new EventHandler()
		{
			@Override
			public void afterEvent(int event, int result, Object data)
			{
				// On a completed result, only the code-sent and code-verified events are acted on.
				// Other completed events post nothing.
				if (result == SMSSDK.RESULT_COMPLETE)
				{
					
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
					{// 验证码下发成功
						mHandler.sendEmptyMessage(2);
					} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
					{// 输入验证码正确
						// mPhoneNum, the number submitted with this code, is later sent with
						// registration and cached as the last login account.
						mHandler.sendEmptyMessage(3);
					}
				} else
				{
					// If data is not a Throwable, or its message is not JSON, the catch posts the
					// network error instead.
					try
					{
						((Throwable) data).printStackTrace();
						Throwable throwable = (Throwable) data;
						// The error message is read as JSON. A non-empty "detail" wins; otherwise
						// a non-zero "status" N selects the string resource named
						// "smssdk_error_desc_N". Any other error shows the network error.
						JSONObject object = new JSONObject(throwable.getMessage());
						String des = object.optString("detail");// 错误描述
						if (!TextUtils.isEmpty(des))
						{
							mHandler.obtainMessage(100, des).sendToTarget();
						} else
						{
							int status = object.optInt("status");// 错误代码
							if (status != 0)
							{
								int resId = cn.smssdk.framework.utils.R.getStringRes(RegistActivity.this, "smssdk_error_desc_" + status);
								mHandler.obtainMessage(100, getString(resId)).sendToTarget();
							} else
							{
								mHandler.obtainMessage(100, getString(R.string.network_error)).sendToTarget();
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						mHandler.obtainMessage(100, getString(R.string.network_error)).sendToTarget();
					}
				}
			}
		};
		// Kept so onDestroy can unregister the same instance.
		mEventHandler = eh;
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any change in the tab group returns to step one with clearView. Switching tab therefore
		// wipes all input and shows the phone step again.
		if (group.getId() == R.id.rGroupTab_activity_regist)
		{
			skipViewTo(1, true);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Next needs the phone to match Regex_Mobile and the code to be exactly 4 characters after
		// trimming. Focus moves to the first field that fails.
		if (v.getId() == R.id.tvNext_activity_regist)
		{
			String phone = mEtPhone.getText().toString().trim();
			if (RegexUtil.compile(RegexUtil.Regex_Mobile, phone))
			{
				// The country code goes separately, so the number is sent without its prefix.
				phone = phone.replaceFirst("^\\+86", "");
				String code = mEtVerifyCode.getText().toString().trim();
				if (code.length() != 4)
				{
					Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
					mEtVerifyCode.requestFocus();
				} else
				{
					showProgressDialog(null, "验证提交中...");
					// Kept now, so the number registered is the one this code verifies, whatever
					// the field holds when the answer arrives.
					mPhoneNum = phone;
					// The result comes back through afterEvent as message 3 on success or message
					// 100 with the error. Both dismiss this dialog.
					SMSSDK.submitVerificationCode("86", phone, code);
				}
			} else
			{
				Toast.makeText(this, R.string.verify_phone_fail, Toast.LENGTH_SHORT).show();
				mEtPhone.requestFocus();
			}
		} else if (v.getId() == R.id.tvGetVerifyCode_activity_regist)
		{
			String phone = mEtPhone.getText().toString().trim();
			if (RegexUtil.compile(RegexUtil.Regex_Mobile, phone))
			{
				// Asks the server about the number first. The SMS is requested only if that check
				// succeeds.
				checkPhoneRegisted(phone.replaceFirst("^\\+86", ""));
			} else
			{
				Toast.makeText(this, R.string.verify_phone_fail, Toast.LENGTH_SHORT).show();
				mEtPhone.requestFocus();
			}
		} else if (v.getId() == R.id.tvSubmit01_activity_regist)
		{
			String cardNo = mEtCDNum01.getText().toString().trim();
			String trueName = mEtRealName01.getText().toString().trim();
			String proxyName = mEtTjrName.getText().toString().trim();
			String proxyPhone = mEtTjrPhone.getText().toString().trim();
			String pwd01 = mEtPwd0101.getText().toString().trim();
			String pwd02 = mEtPwd0102.getText().toString().trim();

			// Fields are checked in order, and only the first failure is shown. The referrer name
			// and phone are optional here. The ID number needs exactly 18 characters, so both 17
			// and 19 fail.
			if (cardNo.length() != 18)
			{
				Toast.makeText(this, "请输入18位有效的身份证号码", Toast.LENGTH_SHORT).show();
				mEtCDNum01.requestFocus();
			} else if (TextUtils.isEmpty(trueName))
			{
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				mEtRealName01.requestFocus();
			} else if (pwd01.length() < 6)
			{
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				mEtPwd0101.requestFocus();
			} else if (!pwd01.equals(pwd02))
			{
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				mEtPwd0101.requestFocus();
			} else
			{
				AccountRegisterParser.MyRequestBody body = new AccountRegisterParser.MyRequestBody();
				// The phone comes from mPhoneNum, set at step one, not from a field on this form.
				// skipViewTo has already cleared the phone field.
				body.setParameter(mPhoneNum, cardNo, trueName, pwd01, proxyName, proxyPhone);
				regist(body);
			}
		} else if (v.getId() == R.id.tvSubmit02_activity_regist)
		{
			String cardNo = mEtCDNum02.getText().toString().trim();
			String trueName = mEtRealName02.getText().toString().trim();
			String proxyNo = mEtJobNum.getText().toString().trim();
			String pwd01 = mEtPwd0201.getText().toString().trim();
			String pwd02 = mEtPwd0202.getText().toString().trim();

			if (cardNo.length() != 18)
			{
				Toast.makeText(this, "请输入18位有效的身份证号码", Toast.LENGTH_SHORT).show();
				mEtCDNum02.requestFocus();
			} else if (TextUtils.isEmpty(trueName))
			{
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				mEtRealName02.requestFocus();
			} else if (TextUtils.isEmpty(proxyNo))
			{
				Toast.makeText(this, "请输入代理人工号", Toast.LENGTH_SHORT).show();
				mEtJobNum.requestFocus();
			} else if (pwd01.length() < 6)
			{
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				mEtPwd0201.requestFocus();
			} else if (!pwd01.equals(pwd02))
			{
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				mEtPwd0201.requestFocus();
			} else
			{
				AccountRegisterParser.MyRequestBody body = new AccountRegisterParser.MyRequestBody();
				// Same call as the first form, but with the job number instead of the referrer
				// name and phone.
				body.setParameter(mPhoneNum, cardNo, trueName, pwd01, proxyNo);
				regist(body);
			}
		} else if (v.getId() == R.id.tvProtocol_activity_regist)
		{
			// 协议界面
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("option", 2);
			startActivity(intent);
		}
	}

	// 注册
	private void regist(RequestBody body)
	{
		// Posts the body to CommonData.SEVER_HOST. The callback dismisses the dialog first, so
		// every outcome closes it.
		showProgressDialog(null, "正在注册");

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				dismissProgressDialog();
				if (object != null)
				{
					AccountRegisterParser paser = new AccountRegisterParser(object);
					if (paser.getResponse().mHeader.isSuccess())
					{
						Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// On success, the verified phone is cached as the last login account
						// before the screen closes.
						new SharedPreferencesUtil(RegistActivity.this).cacheData(SharedPreferencesUtil.Key.Last_login_accunt, mPhoneNum);
						RegistActivity.this.finish();
					} else
					{
						// A server failure shows respDesc when present and the generic network
						// error otherwise. A null response object also shows the network error.
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc))
						{
							Toast.makeText(RegistActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void checkPhoneRegisted(final String phone)
	{
		// Unlike regist, the dialog stays up on success. Message 2 or 100 closes it once SMSSDK
		// reports back.
		showProgressDialog(null, "正在请求下发验证码");

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		CheckPhoneRegistedlParser.MyRequestBody body = new CheckPhoneRegistedlParser.MyRequestBody();
		body.setParameter(phone);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				if (object != null)
				{
					CheckPhoneRegistedlParser paser = new CheckPhoneRegistedlParser(object);
					if (paser.getResponse().mHeader.isSuccess())
					{
						// phone is already stripped of +86, and the country code goes as a
						// separate argument.
						SMSSDK.getVerificationCode("86", phone);
					} else
					{
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc))
						{
							dismissProgressDialog();
							Toast.makeText(RegistActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else
						{
							dismissProgressDialog();
							Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					dismissProgressDialog();
					Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Deprecated
	private void checkVerifyCode(final String phone, final String code)
	{
		// Checks the code with the server instead of SMSSDK. On success it shows step two and
		// records phone as mPhoneNum, which the registration forms then send.
		showProgressDialog(null, "输入提交中...");

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		CheckVerifyCodeParser.MyRequestBody body = new CheckVerifyCodeParser.MyRequestBody();
		body.setParameter(phone, code);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				dismissProgressDialog();
				if (object != null)
				{
					CheckVerifyCodeParser paser = new CheckVerifyCodeParser(object);
					if (paser.getResponse().mHeader.isSuccess())
					{
						skipViewTo(2, true);
						mPhoneNum = phone;
					} else
					{
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc))
						{
							Toast.makeText(RegistActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					Toast.makeText(RegistActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void skipViewTo(int step, boolean clearView)
	{
		// Posts message 1 instead of resetting inline, so the countdown stops when the queue
		// reaches it. A tick already due before it may still run once.
		mHandler.sendEmptyMessage(1);

		// Step 1 shows only the phone layout, and step 2 shows the layout chosen by tab 01. Any
		// other step value changes no visibility but still stops the countdown and may clear
		// fields.
		if (step == 1)
		{
			mRbtnStep01.setChecked(true);

			vStep01.setVisibility(View.VISIBLE);
			vStep0201.setVisibility(View.GONE);
			vStep0202.setVisibility(View.GONE);
		} else if (step == 2)
		{
			mRbtnStep02.setChecked(true);

			vStep01.setVisibility(View.GONE);
			if (mRbtnTab01.isChecked())
			{
				vStep0201.setVisibility(View.VISIBLE);
				vStep0202.setVisibility(View.GONE);
			} else
			{
				vStep0201.setVisibility(View.GONE);
				vStep0202.setVisibility(View.VISIBLE);
			}
		}

		// Clearing the fields fires each MyTextWatcher, which disables the buttons again. The
		// label is set directly because message 1 has not run yet.
		if (clearView)
		{
			mEtPhone.getText().clear();
			mEtPhone.requestFocus();
			mEtVerifyCode.getText().clear();
			mTvGetVerifyCode.setText("获取验证码");

			mEtCDNum01.getText().clear();
			mEtRealName01.getText().clear();
			mEtTjrName.getText().clear();
			mEtTjrPhone.getText().clear();
			mEtPwd0101.getText().clear();
			mEtPwd0102.getText().clear();

			mEtCDNum02.getText().clear();
			mEtRealName02.getText().clear();
			mEtJobNum.getText().clear();
			mEtPwd0201.getText().clear();
			mEtPwd0202.getText().clear();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Drops pending countdown ticks and resets, and stops SMS results reaching this screen.
		// Messages 2, 3 and 100 already posted are not removed here.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		SMSSDK.unregisterEventHandler(mEventHandler);
		super.onDestroy();
	}

	public static final class MyTextWatcher implements TextWatcher, CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Fields that must all be non-blank. The checkbox is null when the constructor without one
		 * is used.
		 */
		private EditText[] mEditTextList;
		private View vBtn;
		private CheckBox mCheckBox;

		/**
		 * Registers on every field but does not evaluate them, so the button's state changes only
		 * on the next edit.
		 */
		public MyTextWatcher(View v, EditText... args)
		{
			mEditTextList = args;
			vBtn = v;
			for (EditText edit : mEditTextList)
			{
				edit.addTextChangedListener(this);
			}
		}

		public MyTextWatcher(View v, CheckBox chk, EditText... args)
		{
			vBtn = v;
			mCheckBox = chk;
			mEditTextList = args;
			for (EditText edit : mEditTextList)
			{
				edit.addTextChangedListener(this);
			}
			// The same instance also listens to the checkbox, so ticking or unticking it
			// re-evaluates the button.
			chk.setOnCheckedChangeListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Rechecks all fields, not only the edited one. With no checkbox the box test passes,
			// while an unticked box disables the button whatever the text. For example, a phone of
			// two spaces is blank after trimming, so Next stays disabled.
			if (mCheckBox == null || mCheckBox.isChecked())
			{
				for (EditText edit : mEditTextList)
				{
					if (TextUtils.isEmpty(edit.getText().toString().trim()))
					{
						vBtn.setEnabled(false);
						return;
					}
				}
				vBtn.setEnabled(true);
			} else
			{
				vBtn.setEnabled(false);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Same logic as afterTextChanged, but it uses the new checked state passed in, since
			// the box is what changed.
			if (isChecked)
			{
				for (EditText edit : mEditTextList)
				{
					if (TextUtils.isEmpty(edit.getText().toString().trim()))
					{
						vBtn.setEnabled(false);
						return;
					}
				}
				vBtn.setEnabled(true);
			} else
			{
				vBtn.setEnabled(false);
			}
		}
	}

}
