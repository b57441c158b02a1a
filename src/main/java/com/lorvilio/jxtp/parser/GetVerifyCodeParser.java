/*
 * Builds the request that asks the server for a verify code for a phone number, under method
 * "/VerifyCode/RequestVerify". The response type is borrowed from LoginParser, and parseData
 * returns null for any body.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;

import org.json.JSONObject;

public class GetVerifyCodeParser extends BasicParser<LoginParser.MyResponseBody> {

	public GetVerifyCodeParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public LoginParser.MyResponseBody parseData(String bodyData) {
		return null;
	}

	// ///////////////////////////////////////////////////////////// 请求参数体定义
	public static final class MyRequestBody extends RequestBody {

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/VerifyCode/RequestVerify";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		/**
		 * Stores the phone and returns the same body, so creating and filling it fit in one
		 * expression.
		 */
		public MyRequestBody setParameter(String phone) {
			parameter.phone = phone;
			return this;
		}

		public class Parameter {
			public String phone;
		}
	}
}
