/*
 * Serializable order record whose getGoodsStyle joins the two spec values for display and skips
 * whichever one is empty.
 */
package com.lorvilio.jxtp.mobile;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	public int orderId;                 //订单编号
	public String businessName;			//商家名称
	
	public String orderNo;				//字符串订单编号
	/**goods list start ...*/
	public String goodsName;
	public String Img;
	public String goodsPrice;
	public String goodsNum;
	public String goodsId;
	/**goods list end */
	
	public String amount;              //合计金额
	public String state;               //订单状态
	public String orderTime;           //创建时间

	public String customerPhone;	   //手机号码
	
	public String customerName;	       //收货人姓名
	public String mulspec1Value;       //规格一
	public String mulspec2Value;       //规格二
	public String tousu;
	
	/**
	 * 订单规格：如果有规格和型号则返回“规格 型号”
	 */
	public String getGoodsStyle(){
		// TextUtils.isEmpty treats null and "" alike. Values "Red" and "XL" give "Red XL", only
		// "XL" gives "XL", and neither gives "" rather than null.
		if(!TextUtils.isEmpty(mulspec1Value)&&!TextUtils.isEmpty(mulspec2Value)){
			return mulspec1Value+" "+mulspec2Value;
		}else if(!TextUtils.isEmpty(mulspec1Value)){
			return mulspec1Value;
		}else if(!TextUtils.isEmpty(mulspec2Value)){
			return mulspec2Value;
		}
		return "";
	}
}
