/*
 * Serializable message record that carries both a long _id and a separate string id, plus text,
 * type, a long time and a read flag.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class MessageInfo implements Serializable{
	/**
	 * 数据库id
	 */
	public long _id;
	public String id;
	public String desc;
	
	/** 消息类型 */
	public String type;
	public String title;
	public long time;
	/**是否已读 0未读，1已读*/
	public int isRead;
}
