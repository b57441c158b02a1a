/*
 * Builds the request that checks a verification code for a phone number and parses the reply,
 * keeping only the response header.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;

import org.json.JSONObject;

/**
 * 校验验证码
 */
public class CheckVerifyCodeParser extends BasicParser<LoginParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public CheckVerifyCodeParser(JSONObject jsonObj) {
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
			public String phone;
			public String code;
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/VerifyCode/CheckVerify";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		/**
		 * Both values are sent as given; the body returns itself so creation and setting can be
		 * chained.
		 */
		public MyRequestBody setParameter(String phone,String code){
			parameter.phone = phone;
			parameter.code = code;
			return this;
		}
		

		
	}
	

}
