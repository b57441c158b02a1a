/*
 * Builds the workbench screen. onCreateView inflates the layout, and initView binds the views and
 * routes their clicks to this fragment's onClick. The userType of CommonData.mUserInfo then
 * relabels or hides entries. onResume refreshes the avatar and name, and clicks open activities,
 * dial a number or switch the host's order tab. The host must be MainActivity, because the left
 * title icon and the order links cast getActivity() to it.
 */
package com.lorvilio.jxtp.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.CollectActivity;
import com.lorvilio.jxtp.ContactsListActivity;
import com.lorvilio.jxtp.MainActivity;
import com.lorvilio.jxtp.MessageListActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.UpdatePwdActivity;
import com.lorvilio.jxtp.UserInfoActivity;
import com.lorvilio.jxtp.common.CommonData;

public class WorkbenchFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView mIvHead;
	private TextView mTvNick;

	private TextView mTvOrderType01;
	private TextView mTvOrderType02;
	private TextView mTvOrderType03;

	private TextView mTvPart1;
	private TextView mTvPart2;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the container attaches
		// it itself.
		View v = inflater.inflate(R.layout.fragment_my_workbench, container,
				false);
		// initView must run first, since the userType branches below use the fields it assigns.
		initView(v);
		
		// Types other than "3", "4" and "5" keep the layout's default labels; type "3" swaps the
		// third order entry's label and top icon and relabels both part entries.
		if ("3".equals(CommonData.mUserInfo.userType)) {
			mTvOrderType03.setText("售后");
			// setCompoundDrawables draws with each drawable's own bounds, so the drawable must
			// come from getBoundsDrawable.
			mTvOrderType03.setCompoundDrawables(null, getBoundsDrawable(R.drawable.wd_wsdlr_10), null, null);
			mTvPart1.setText("商家通讯录");
			mTvPart2.setText("客户通讯录");
		}else if ("4".equals(CommonData.mUserInfo.userType)) {
			mTvPart1.setText("联系代理人");
			// Type "4" hides the whole second part area, so onClickPart2 cannot be reached for it.
			v.findViewById(R.id.llPart02Area_activity_workbench).setVisibility(View.GONE);
			
		}else if ("5".equals(CommonData.mUserInfo.userType)) {
			mTvPart1.setText("联系代理人");
			mTvPart2.setText("我关注的");
			mTvPart2.setCompoundDrawables(getBoundsDrawable(R.drawable.wd_wskh_01), null, getBoundsDrawable(R.drawable.wd_wsdlr_05), null);
		}
		return v;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View v) {
		ImageView ivLeftMenu = (ImageView) v
				.findViewById(R.id.ivLeft_common_title_layout);
		ivLeftMenu.setImageResource(R.drawable.menu_left_icon);
		// The host activity handles the left menu icon itself; a host that is not MainActivity
		// throws ClassCastException here.
		ivLeftMenu.setOnClickListener((MainActivity) getActivity());

		((TextView) v.findViewById(R.id.tvCenter_common_title_layout))
				.setText("我的太平树");
		
		ImageView ivRightMenu = (ImageView) v
				.findViewById(R.id.ivRight_common_title_layout);
		ivRightMenu.setImageResource(R.drawable.wd_wsdlr_01);
		// Clicks on the right title icon go to onClick, which opens the message list.
		ivRightMenu.setOnClickListener(this);

		mIvHead = (ImageView) v.findViewById(R.id.ivHead_activity_workbench);
		mTvNick = (TextView) v.findViewById(R.id.tvNick_activity_workbench);

		mTvOrderType01 = (TextView) v
				.findViewById(R.id.tvOrderType01_activity_workbench);
		mTvOrderType02 = (TextView) v
				.findViewById(R.id.tvOrderType02_activity_workbench);
		mTvOrderType03 = (TextView) v
				.findViewById(R.id.tvOrderType03_activity_workbench);
		mTvPart1 = (TextView) v.findViewById(R.id.tvPart1_activity_workbench);
		mTvPart2 = (TextView) v.findViewById(R.id.tvPart2_activity_workbench);

		// Every clickable view shares this one listener, and onClick tells them apart by view id.
		mIvHead.setOnClickListener(this);
		v.findViewById(R.id.llToOrderPage_fragment_my_workbench)
				.setOnClickListener(this);
		mTvOrderType01.setOnClickListener(this);
		mTvOrderType02.setOnClickListener(this);
		mTvOrderType03.setOnClickListener(this);
		v.findViewById(R.id.llPart01_activity_workbench).setOnClickListener(
				this);
		v.findViewById(R.id.llPart02_activity_workbench).setOnClickListener(
				this);
		v.findViewById(R.id.llPart03_activity_workbench).setOnClickListener(
				this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume rather than once, so returning from UserInfoActivity shows
		// updated data. AQuery caches the avatar in memory and on disk and falls back to the
		// default head image.
		showUserInfo();
	}
	/**
	 * 展示用户信息
	 */
	private void showUserInfo() {
		// 加载用户头像
		new AQuery(getActivity()).id(mIvHead).image(CommonData.mUserInfo.imgPath,
				true, true, 0, R.drawable.user_head_default);
		String nickName = CommonData.mUserInfo.trueName;
		// isEmpty covers both null and "", so a missing trueName shows phoneNo instead.
		if (TextUtils.isEmpty(nickName)) {
			nickName = CommonData.mUserInfo.phoneNo;
		}
		mTvNick.setText(nickName);
	}

	private Drawable getBoundsDrawable(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// The bounds are set to the intrinsic size because a new drawable has empty bounds, and
		// setCompoundDrawables would draw nothing visible.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		return drawable;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivHead_activity_workbench) { // 头像
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.llToOrderPage_fragment_my_workbench) { // 订单页
			toOrderPage(v);
		} else if (v.getId() == R.id.tvOrderType01_activity_workbench
				|| v.getId() == R.id.tvOrderType02_activity_workbench
				|| v.getId() == R.id.tvOrderType03_activity_workbench) { // 订单分类
			toOrderByTag(v);
		} else if (v.getId() == R.id.llPart01_activity_workbench) {
			onClickPart1(v);
		} else if (v.getId() == R.id.llPart02_activity_workbench) {
			onClickPart2(v);
		} else if (v.getId() == R.id.llPart03_activity_workbench) {
			updatePwd(v);
		} else if (v.getId() == R.id.ivRight_common_title_layout) {
			//消息中心列表
			Intent intent = new Intent(getActivity(), MessageListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the host's order tab with index 0, while toOrderByTag passes the index read from the
	 * clicked view's tag.
	 */
	public void toOrderPage(View v) {
		((MainActivity) getActivity()).changeTabToOrder(0);
	}

	public void toOrderByTag(View v) {
		// Each order-type view needs a tag whose text parses as an int. A missing tag throws
		// NullPointerException and a non-numeric one throws NumberFormatException.
		int index = Integer.parseInt(v.getTag().toString());
		((MainActivity) getActivity()).changeTabToOrder(index);
	}
	
	public void onClickPart1(View v) {
		if ("3".equals(CommonData.mUserInfo.userType)) {
			// 商户跳转商家通讯录
			Intent intent = new Intent(getActivity(),ContactsListActivity.class);
			// The extra is opt 2 here and opt 1 in onClickPart2; it tells the shared
			// ContactsListActivity which list to show.
			intent.putExtra("opt", 2);
			startActivity(intent);
		}else if(CommonData.mUserInfo != null){
			// 高级业务员或是普通业务员跳转至电话拨号界面
			final String phone = CommonData.mUserInfo.proxyPhone;
			// An empty or null proxyPhone shows a toast instead of attempting to dial.
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(getActivity(), "用户未设置代理人", Toast.LENGTH_SHORT).show();
			}else{
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		}
	}

	public void onClickPart2(View v) {
		// Only types "3" and "5" act here; any other type does nothing.
		if ("3".equals(CommonData.mUserInfo.userType)) {
			// 商户跳转客户通讯录
			Intent intent = new Intent(getActivity(),ContactsListActivity.class);
			intent.putExtra("opt", 1);
			startActivity(intent);
		} else if ("5".equals(CommonData.mUserInfo.userType)) {
			// 跳转收藏
			Intent intent = new Intent(getActivity(),
					CollectActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Reached from the third part entry, with the same result for every userType.
	 */
	public void updatePwd(View v) {
		// 跳转到修改密码
		startActivity(new Intent(getActivity(),
				UpdatePwdActivity.class));
	}
	
	
}
