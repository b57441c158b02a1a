/*
 * Binds order rows, decides which action buttons each row offers, and reports taps on them to a
 * registered listener. setHolderView fills the texts and image and hides every button. It then
 * shows some again based on the order's state, its tousu value, the userType in
 * CommonData.mUserInfo and the public mTabIndex. Each clickable view carries two tags: the default
 * tag holds an OrderOption and the tag_key_a tag holds the row position. onClick reads both tags
 * to call the listener. When no button ends up visible, the row shows the order time instead.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.OrderInfo;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends SimpleBaseAdapter<OrderInfo, OrderListAdapter.HolderView> implements View.OnClickListener
{
	private AQuery mAQuery;
	public int mTabIndex;//当前选项卡位置
	private OnOrderOptionButtonClickListener mOnOrderOptionButtonClickListener;//当操作比较复杂时，可自行实现该接口

	public OrderListAdapter(Context cxt, List<OrderInfo> listData)
	{
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
	}
	
	/**
	 * Without a listener, taps on the buttons, the shop name and the goods image do nothing.
	 */
	public void setOnOptionButtonClickListener(OnOrderOptionButtonClickListener listener)
	{
		mOnOrderOptionButtonClickListener = listener;
	}

	@Override
	public HolderView findHolderView(View convertView, int position)
	{
		HolderView holderView = new HolderView();
		holderView.tvShopName =  (TextView) convertView.findViewById(R.id.tvShopName_order_listitem_layout);
		holderView.tvOrderState =  (TextView) convertView.findViewById(R.id.tvOrderState_order_listitem_layout);
		holderView.ivGoodsImg = (ImageView) convertView.findViewById(R.id.ivGoodsImg_order_listitem_layout);
		holderView.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName_order_listitem_layout);
		holderView.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice_order_listitem_layout);
		holderView.tvBuyCount = (TextView) convertView.findViewById(R.id.tvBuyCount_order_listitem_layout);
		holderView.tvGoodsStyle = (TextView) convertView.findViewById(R.id.tvGoodsStyle_order_listitem_layout);
		holderView.tvBuyInfo = (TextView) convertView.findViewById(R.id.tvBuyInfo_order_listitem_layout);
		holderView.tvOpt1 = (TextView) convertView.findViewById(R.id.tvOpt1_order_listitem_layout);
		holderView.tvOpt2 = (TextView) convertView.findViewById(R.id.tvOpt2_order_listitem_layout);
		holderView.tvOpt3 = (TextView) convertView.findViewById(R.id.tvOpt3_order_listitem_layout);
		holderView.tvMark = (TextView) convertView.findViewById(R.id.tvMark_order_listitem_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, OrderInfo objItem, int position)
	{
		holderView.tvShopName.setText(objItem.businessName);//店铺名称
		holderView.tvOrderState.setText(getOrderStateText(objItem));//订单状态
		mAQuery.id(holderView.ivGoodsImg).image(objItem.Img, true, true);//商品图片
		holderView.tvGoodsName.setText(objItem.goodsName);//商品名
		holderView.tvGoodsPrice.setText("￥" + objItem.goodsPrice);//商品单价
		holderView.tvBuyCount.setText("x" + objItem.goodsNum);//购买数量
		holderView.tvGoodsStyle.setText(objItem.getGoodsStyle());//商品规格
		holderView.tvBuyInfo.setText(Html.fromHtml(String.format("共%s件商品  实付：￥%s", objItem.goodsNum, objItem.amount)));//实付款
		
		// The position goes under a separate key because the default tag of the same views holds
		// the OrderOption set below. onClick reads both tags.
		holderView.tvShopName.setTag(R.integer.tag_key_a, position);
		holderView.ivGoodsImg.setTag(R.integer.tag_key_a, position);
		holderView.tvOpt1.setTag(R.integer.tag_key_a, position);
		holderView.tvOpt2.setTag(R.integer.tag_key_a, position);
		holderView.tvOpt3.setTag(R.integer.tag_key_a, position);
		
		// All buttons and the time mark start hidden, so nothing from an item bound earlier to
		// these views survives. The visibility check at the end of this method depends on this
		// reset.
		holderView.tvOpt1.setVisibility(View.GONE);
		holderView.tvOpt2.setVisibility(View.GONE);
		holderView.tvOpt3.setVisibility(View.GONE);
		holderView.tvMark.setVisibility(View.GONE);
		
		holderView.tvShopName.setOnClickListener(this);
		holderView.ivGoodsImg.setOnClickListener(this);
		holderView.tvOpt1.setOnClickListener(this);
		holderView.tvOpt2.setOnClickListener(this);
		holderView.tvOpt3.setOnClickListener(this);
		
		// The shop name and goods image report SP whatever the order state.
		holderView.tvShopName.setTag(OrderOption.SP);
		holderView.ivGoodsImg.setTag(OrderOption.SP);

		// In state "0", only userType "3" gets buttons: confirm (HD) and cancel (CD). Other users
		// get none and see the order time. CommonData.mUserInfo must be set before rows in this
		// branch, or in the later user-dependent branches, are bound.
		if("0".equals(objItem.state))//状态：待确认
		{
			if("3".equals(CommonData.mUserInfo.userType))
			{
				holderView.tvOpt1.setText("确认订单");
				holderView.tvOpt1.setTag(OrderOption.HD);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
				
				holderView.tvOpt2.setText("取消订单");
				holderView.tvOpt2.setTag(OrderOption.CD);
				holderView.tvOpt2.setVisibility(View.VISIBLE);
			}
		}
		else if("1".equals(objItem.state))//状态：待消费
		{
			if("3".equals(CommonData.mUserInfo.userType))
			{
				holderView.tvOpt1.setText("取消订单");
				holderView.tvOpt1.setTag(OrderOption.CD);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
			}
			else if("4".equals(CommonData.mUserInfo.userType))
			{
				holderView.tvOpt1.setText("销单");
				holderView.tvOpt1.setTag(OrderOption.XD);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
			}
		}
		else if("2".equals(objItem.state))//状态：已完成
		{
			// On tab 0 a finished order offers only delete, for any user. Other tabs decide by
			// complaint status.
			if(mTabIndex == 0)
			{
				holderView.tvOpt1.setText("删除订单");
				holderView.tvOpt1.setTag(OrderOption.SC);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
			}
			else
			{
				// Example: state "2", tousu "0" and userType "5" show PX in tvOpt1 and TS in
				// tvOpt2. The same order for userType "3" shows no button, so the time mark
				// appears.
				if("0".equals(objItem.tousu))//无投诉
				{
					if("5".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("评价");
						holderView.tvOpt1.setTag(OrderOption.PX);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
						
						holderView.tvOpt2.setText("投诉");
						holderView.tvOpt2.setTag(OrderOption.TS);
						holderView.tvOpt2.setVisibility(View.VISIBLE);
					}
				}
				else if("1".equals(objItem.tousu))//申诉中
				{
					if("3".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("处理");
						holderView.tvOpt1.setTag(OrderOption.CL);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
					}
					else if("5".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("评价");
						holderView.tvOpt1.setTag(OrderOption.PX);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
					}
				}
				else if("2".equals(objItem.tousu))//投诉已完成
				{
					if("5".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("评价");
						holderView.tvOpt1.setTag(OrderOption.PX);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else if("3".equals(objItem.state))//状态：已取消
		{
			// Cancelled orders get delete only on tab 0. On other tabs they show the order time.
			if(mTabIndex == 0)
			{
				holderView.tvOpt1.setText("删除订单");
				holderView.tvOpt1.setTag(OrderOption.SC);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
			}
		}
		else if("4".equals(objItem.state))//状态：已评价
		{
			// As with state "2", tab 0 offers only delete. On other tabs, userType "5" can
			// complain while there is no complaint, and userType "3" can handle a complaint in
			// progress.
			if(mTabIndex == 0)
			{
				holderView.tvOpt1.setText("删除订单");
				holderView.tvOpt1.setTag(OrderOption.SC);
				holderView.tvOpt1.setVisibility(View.VISIBLE);
			}
			else
			{
				if("0".equals(objItem.tousu))//无投诉
				{
					if("5".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("投诉");
						holderView.tvOpt1.setTag(OrderOption.TS);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
					}
				}
				else if("1".equals(objItem.tousu))//申诉中
				{
					if("3".equals(CommonData.mUserInfo.userType))
					{
						holderView.tvOpt1.setText("处理");
						holderView.tvOpt1.setTag(OrderOption.CL);
						holderView.tvOpt1.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		// The time mark is shown only when no button is visible, so a row shows either actions or
		// the order time. orderTime must be non-null here. Each 'T' in it becomes a space, so a
		// date and time joined by 'T' display separated by a space.
		if(holderView.tvOpt1.getVisibility()!=View.VISIBLE && holderView.tvOpt2.getVisibility()!=View.VISIBLE && holderView.tvOpt3.getVisibility()!=View.VISIBLE)//没有按钮那么显示下单时间
		{
			holderView.tvMark.setText("下单时间：" + objItem.orderTime.replace("T", " "));
			holderView.tvMark.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Both tags are read only when a listener exists. The casts rely on setHolderView giving
		// both tags to every view that gets this listener. A view without them would fail on the
		// cast or on unboxing the position.
		if(mOnOrderOptionButtonClickListener != null)
		{
			OrderOption option = (OrderOption) v.getTag();//获得操作类型
			int position = (Integer) v.getTag(R.integer.tag_key_a);//获得位置
			mOnOrderOptionButtonClickListener.onButtonClick(position, option);//回调方法
		}
	}
	
	/**
	 * 获得状态
	 * @param orderInfo 
	 */
	private String getOrderStateText(OrderInfo orderInfo)
	{
		// This default stays for unknown state codes, and for states "2" and "4" when tousu is
		// outside "0" to "2".
		String state = "未知";
		
		if("0".equals(orderInfo.state))//状态：待确认
		{
			state = "待确认";
		}
		else if("1".equals(orderInfo.state))//状态：待消费
		{
			state = "待消费";
		}
		else if("2".equals(orderInfo.state))//状态：已完成
		{
			// For finished orders the label joins the pending-review part with the complaint
			// status. For example, tousu "1" gives 待评价/申诉中.
			if("0".equals(orderInfo.tousu))//无投诉
			{
				state = "待评价";
			}
			else if("1".equals(orderInfo.tousu))//申诉中
			{
				state = "待评价/申诉中";
			}
			else if("2".equals(orderInfo.tousu))//投诉已完成
			{
				state = "待评价/已处理申诉";
			}			
		}
		else if("3".equals(orderInfo.state))//状态：已取消
		{
			state = "已取消";
		}
		else if("4".equals(orderInfo.state))//状态：已评价
		{
			if("0".equals(orderInfo.tousu))//无投诉
			{
				state = "已评价";
			}
			else if("1".equals(orderInfo.tousu))//申诉中
			{
				state = "已评价/申诉中";
			}
			else if("2".equals(orderInfo.tousu))//投诉已完成
			{
				state = "已评价/已处理申诉";
			}
		}
		
		return state;
	}

	@Override
	public int getLayoutResid(int position)
	{
		return R.layout.order_listitem_layout;
	}

	public final class HolderView
	{
		public TextView tvOrderState;
		public TextView tvShopName;
		public ImageView ivGoodsImg;
		public TextView tvGoodsName;
		public TextView tvGoodsPrice;
		public TextView tvBuyCount;
		public TextView tvGoodsStyle;
		public TextView tvBuyInfo;
		public TextView tvOpt1;
		public TextView tvOpt2;
		public TextView tvOpt3;
		public TextView tvMark;
	}
	
	public enum OrderOption//跟订单相关的操作
	{
		/**
		 * HD comes from state "0", and CD from states "0" and "1". SP is set only on the shop name
		 * and the goods image.
		 */
		CD, HD, XD/*销单*/, TS/*投诉*/, PX/*评价*/, SC/*删除*/, CL/*处理*/, SP/*查看店铺*/
	}
	
	public interface OnOrderOptionButtonClickListener//当操作比较复杂时，可自行实现该接口
	{
		/**
		 * 某个按钮点击了
		 * @param position 位置
		 * @param option 操作类型
		 */
		void onButtonClick(int position, OrderOption option);
	}
}
