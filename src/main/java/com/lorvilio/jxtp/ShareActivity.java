/*
 * Declares an activity that adds no fields, methods or layout to BaseActivity.
 */
package com.lorvilio.jxtp;

public class ShareActivity extends BaseActivity {
	
}
