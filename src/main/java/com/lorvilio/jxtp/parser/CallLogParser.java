/*
 * Builds the request that reports a phone call to /Orther/CallLog and parses its reply, keeping
 * only the header because parseData returns null.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.lorvilio.jxtp.common.CommonData;

import org.json.JSONObject;

/**
 * 电话沟通
 */
public class CallLogParser extends BasicParser<LoginParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public CallLogParser(JSONObject jsonObj) {
		super(jsonObj);
	}


	@Override
	public LoginParser.MyResponseBody parseData(String bodyData) {
		return null;
	}

	/**
	 * 设定请求参数
	 */
	public static final class MyRequestBody extends RequestBody {
		public class Parameter {
			public String proxyId;
			public String phoneNumber;
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			// Endpoint, version and test flag are fixed when the body is created.
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Orther/CallLog";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		/**
		 * proxyId comes from the refId of the user held in CommonData, so a user must be stored
		 * there before this is called.
		 */
		public MyRequestBody setParameter(String phoneNumber){
			
			parameter.proxyId = CommonData.mUserInfo.refId;
			parameter.phoneNumber = phoneNumber;
			return this;
		}
		

		
	}
	

}
