/*
 * Serializable record of four string fields, datatype, id, path and dataId, with no behaviour.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class AdvInfo implements Serializable {
	public String datatype;
	public String id;
	public String path;
	public String dataId;
}
