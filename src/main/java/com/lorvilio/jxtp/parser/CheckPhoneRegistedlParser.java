/*
 * Builds the request that checks a phone number with /User/CheckPhoneNumber and parses the reply,
 * keeping only the response header.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;

import org.json.JSONObject;

public class CheckPhoneRegistedlParser extends BasicParser<ResponseBody> {

	/**
	 * 正常的json解析，没有内容数据体
	 */
	public CheckPhoneRegistedlParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * 没有数据体
	 */
	@Override
	public ResponseBody parseData(String bodyData) {
		// Null leaves the response body unset whatever the server returns.
		return null;//数据不处理
	}

	public static final class MyRequestBody extends RequestBody {
		public class Parameter {
			public String phone;
		}

		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/User/CheckPhoneNumber";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		public MyRequestBody setParameter(String phone){
			// Only the phone number is sent; the method returns the body so creation and setting
			// can be chained.
			parameter.phone = phone; 
			return this;
		}
		

		
	}
	

}
