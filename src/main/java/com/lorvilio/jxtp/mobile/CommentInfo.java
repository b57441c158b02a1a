/*
 * Serializable pair of a customer name and a float score, with no logic.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	public String customerName;
	public float score;
}
