/*
 * Builds the password recovery request for a verified phone number and parses the reply, keeping
 * only the header since parseData returns null.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPwdParser extends BasicParser<LoginParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public FindPwdParser(JSONObject jsonObj) {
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
			public String certifiedtelephone;//已经认证的手机号码
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/User/FindPassword";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		/**
		 * The phone number is stored in certifiedtelephone; nothing else is set.
		 */
		public MyRequestBody setParameter(String phone){
			parameter.certifiedtelephone = phone;
			return this;
		}
		

		
	}
	

}
