/*
 * Serializable user profile that WorkbenchFragment reads through CommonData.mUserInfo, branching
 * on userType values "3", "4" and "5".
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class UserInfo implements Serializable {

	public String userId;
	// userType：3商户、4高级业务员、5普通业务员
	public String userType;
	// 代理人编号
	public String refId;
	// 部门管理员
	public String visitor;

	public String trueName;
	/**
	 * The workbench shows phoneNo as the nickname whenever trueName is empty.
	 */
	public String phoneNo;
	// 0男 1女
	public String sex;
	public String imgPath;

	// companyCode:0太平树、{业务员、商家}其它代表商家号
	public String companyCode;
	public String customerCode;

	public String proxyId;
	public String proxyName;
	public String  proxyNo;
	/**
	 * The workbench's first entry dials proxyPhone for users whose type is not "3".
	 */
	public String proxyPhone;
}
