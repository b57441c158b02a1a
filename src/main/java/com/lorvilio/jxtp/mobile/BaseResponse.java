/*
 * Generic response wrapper pairing a header that is created eagerly with a body of type T.
 */
package com.lorvilio.jxtp.mobile;

import com.obvalin.aic.model.ResponseBody;
import com.obvalin.aic.model.ResponseHeader;

public class BaseResponse<T extends ResponseBody> {
	
	public BasicResponseHeader mHeader = new BasicResponseHeader();
	
	public T mBody;

	public class BasicResponseHeader extends ResponseHeader {
		public String respCode;
		public String respDesc;

		public LastVerInfo lastVerInfo;

		/**
		 * Success only when respCode is exactly "0"; a null code gives false without throwing.
		 */
		public boolean isSuccess() {
			return "0".equals(respCode);
		}
	}
}
