package com.lorvilio.jxtp.common;

import com.lorvilio.jxtp.mobile.UserInfo;

/**
 * 全局共享数据
 */
public class CommonData {
	/** 服务器地址，取系统属性 jxtp.server，默认本机 */
	public static String SEVER_HOST = System.getProperty("jxtp.server", "http://localhost:8080");

	/** 当前登录用户，未登录时为 null */
	public static UserInfo mUserInfo;

	/** 最后一次登录的用户ID，用作推送别名 */
	public static String mLastLoginHistoryUserId;
}
