/*
 * Serializable release record carried in the response header: version code and name, size, publish
 * date, description, download URL and forceMiniVer.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class LastVerInfo implements Serializable{
	public int verCode;
	public String verName;
	public String verSize;
	public String publishDate;
	public String des;
	public String downloadUrl;
	public int forceMiniVer;
}
