package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

/**
 * showType picks one of the display modes listed on the field.
 */
public class NewsInfo implements Serializable {
	
	/**0:原图 1:大图    2:小图      3:图组      4:视频*/
	public int showType;
	public String messageId;
	public String desc;
	public String img;

}
