/*
 * Serializable contact record of strings: Id, phone, linkman, headUrl, jpname and qpname.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	public String Id;
	public String phone;
	public String linkman;
	public String headUrl;
	public String jpname;
	public String qpname;
}
