/*
 * Serializable shop record in which every field, including coordinates, counts and flags, is a
 * String. Numeric use of any field therefore needs parsing first.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class ShopInfo implements Serializable {

	public String businessId;
	public String businessKey;
	public String businessName;
	public String businessInfo;
	public String address;
	public String longitude;
	public String latitude;
	
	public String iconPath;
	
	public String reputation;
	

	
	// 关注数量
	public String focusCount;
	// 是否关注（0未关注、1已关注）
	public String isFocux;
	// 营业开始时间
	public String signBeginTime;
	// 营业结束时间
	public String signEndTime;
	// 商品数量
	public String goodsCount;
	// 状态
	public String state;
}
