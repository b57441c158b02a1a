/*
 * Holds the text of one notification and where a tap should lead. The constructor chosen records
 * its kind in witchConstruction, which NotificationApp and the receiver read to pick pendingClass
 * or pendingAction.
 */
package com.lorvilio.jxtp.notification;

import android.os.Bundle;

public class NotificationItem {

	/**
	 * -1 means no icon was set, and NotificationApp then uses the launcher icon.
	 */
	public int iconRes=-1; //通知icon资源id
	public String tickerText; //通知闪动文字
	public String contentTitle; //通知标题
	public String contentText; //通知内容
	public Class<?> pendingClass; //通知被点击时要打开的类
	private int witchConstruction; //标记使用的是哪个构造方法（1：pendingClass 2：pendingAction）
 	public String pendingAction; //通知被点击时要使用的action
 	public Bundle bundle; //通知执行打开的activity带上的数据
 	public boolean sound; //是否有声音
 	public String tag;

	public NotificationItem(String tickerText,String contentTitle,String contentText,Class<?> pendingClass){
		super();
		this.tickerText = tickerText;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.pendingClass = pendingClass;
		witchConstruction = 1;
	}
	
	
 
	public NotificationItem(String tickerText,String contentTitle,String contentText,String intentAction){
		super();
		this.tickerText = tickerText;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.pendingAction = intentAction;
		witchConstruction = 2;
	}
	
	public int getWitchConstruction(){
		return witchConstruction;
	}
	
	/**
	 * Items are equal only when both have the same non-null tag; all other fields are ignored,
	 * which lets NotificationApp find and replace items by tag. An item with a null tag equals
	 * nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof NotificationItem) {
			NotificationItem temp = (NotificationItem) o;
			return tag != null && tag.equals(temp.tag);
		}
		return false;
	}
}
