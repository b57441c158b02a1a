/*
 * Builds the request for the account registration call and parses its reply. Only the response
 * header that BasicParser reads is kept, because parseData returns no body. The request body fills
 * its parameter object through one of two setParameter overloads, each of which also sets the
 * registration type.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.lorvilio.jxtp.util.StringUtil;

import org.json.JSONObject;

/**
 * 注册的类
 */
public class AccountRegisterParser extends BasicParser<LoginParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public AccountRegisterParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * 如果需要涉及到解析body其中的内容
	 */
	@Override
	public LoginParser.MyResponseBody parseData(String bodyData) {
		// Returning null leaves the response body empty even when the reply carries one.
		return null;//数据不处理
	}

	/**
	 * 设定请求参数
	 */
	public static final class MyRequestBody extends RequestBody {
		public class Parameter {
			public String phone;
			public String cardNo;
			public String trueName;
			public String pwd;
			public String proxyNo;//type为3时使用
			public String proxyName;
			public String proxyPhone;//proxyName,proxyPhone在type为5时使用
			public String type;//注册类型


		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			// Method, interface version and test flag are fixed for this call when the body is
			// created.
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/User/AccountRegister";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		/**
		 * Sets type 5, the case that uses proxyName and proxyPhone; the password is replaced by
		 * the result of StringUtil.md5 before it is stored.
		 */
		public MyRequestBody setParameter(String phone,String cardNo,String trueName,String pwd,String proxyName,String proxyPhone){
			parameter.type = "5";
			parameter.phone = phone;
			parameter.cardNo = cardNo;
			parameter.trueName = trueName;
			parameter.pwd = StringUtil.md5(pwd);
			parameter.proxyName = proxyName;
			parameter.proxyPhone = proxyPhone;
			return this;
		}
		
		/**
		 * Sets type 3, which uses proxyNo; fields set only by the other overload keep whatever
		 * they held before.
		 */
		public MyRequestBody setParameter(String phone,String cardNo,String trueName,String pwd,String proxyNo){
			parameter.type = "3";
			parameter.phone = phone;
			parameter.cardNo = cardNo;
			parameter.trueName = trueName;
			parameter.pwd = StringUtil.md5(pwd);
			parameter.proxyNo = proxyNo;
			return this;
		}
		
		
	}
	

}
