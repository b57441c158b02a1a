/*
 * Serializable record of a goods type's nID, typeName and ico strings.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class GoodsTypeInfo implements Serializable {
	public String nID;
	public String typeName;
	public String ico;

}
