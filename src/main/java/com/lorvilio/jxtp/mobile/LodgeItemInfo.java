/*
 * Plain pair of an item id and its title that does not implement Serializable.
 */
package com.lorvilio.jxtp.mobile;

public class LodgeItemInfo {
	public String id;// 投诉项编号
	public String title;// 投诉项名称
}
