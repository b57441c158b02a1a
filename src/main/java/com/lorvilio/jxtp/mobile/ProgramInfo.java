/*
 * Serializable record of a program's name, icon path, id, fataerID, fataerName and count string.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;

public class ProgramInfo implements Serializable {

	public String programName;
	public String iconPath;
	public String programId;
	public String fataerID;
	public String fataerName;
	public String count;
}
