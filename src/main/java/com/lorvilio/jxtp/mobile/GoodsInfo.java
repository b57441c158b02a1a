/*
 * Serializable goods record filled field by field. It holds identifiers, descriptive text,
 * attributes as strings, a count, an int expireTime, prices, focus data, an image list and a list
 * of CommentInfo entries.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable {
	
	public String nID;
	public String sjID;
	public String type;
	
	public String goodsName;
	public String goodsInfo;
	public String img;
	public String goodsDesc;
	
	public int count;
	public int expireTime;
	
	// 商品风格（尺寸）
	public String size;
	// 商品颜色
	public String color;
	// 重量
	public String weight;
	// 单位
	public String unit;
	// 包装
	public String packing;
	// 材质
	public String material;
	// 特征
	public String trait;

	/**
	 * Prices are stored as strings, so any arithmetic on them needs parsing first.
	 */
	public String marketPrice;
	public String memberPrice;

	public String focusNum;
	public String   isFocus;
	
	public List<String> goodsimages;
	public List<CommentInfo> comments;
}
