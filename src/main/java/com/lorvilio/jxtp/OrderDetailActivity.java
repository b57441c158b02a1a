/*
 * Displays an order passed in the "orderInfo" serializable extra and lets the user open the dialer
 * with the customer's phone. initView must run before showInfo so the text views exist when they
 * are filled. The customer area is made visible and filled only when the user type is "3";
 * otherwise the phone view keeps its layout text, which call reads.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.OrderInfo;

public class OrderDetailActivity extends BaseActivity
{
	private TextView mTvOrderNum;
	private TextView mTvUserName;
	private TextView mTvPhone;
	private OrderInfo mOrderInfo;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		
		mOrderInfo = (OrderInfo)getIntent().getSerializableExtra("orderInfo");
		showInfo();
	}
	
	private void showInfo()
	{
		if(mOrderInfo != null)
		{
			mTvOrderNum.setText(mOrderInfo.orderNo);
			if("3".equals(CommonData.mUserInfo.userType))
			{
				findViewById(R.id.llUserInfoArea_activity_order_detail).setVisibility(View.VISIBLE);
				mTvUserName.setText(mOrderInfo.customerName);
				mTvPhone.setText(mOrderInfo.customerPhone);
			}
		}
	}
	
	private void initView()
	{
		setDefaultLeftMenuClickListener();
		setTitle("\u8ba2\u5355\u8be6\u60c5");
		
		mTvOrderNum = (TextView) findViewById(R.id.tvOrderNum_activity_order_detail);
		mTvUserName = (TextView) findViewById(R.id.tvUserName_activity_order_detail);
		mTvPhone = (TextView) findViewById(R.id.tvPhone_activity_order_detail);
	}
	
	public void call(View view)
	{
		String phone = mTvPhone.getText().toString();
		// An empty phone text, for example when no order was passed, skips opening the dialer.
		if(!TextUtils.isEmpty(phone))
		{
			//用intent启动拨打电话  
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}
}
