/*
 * Signs a user in. MyRequestBody names "/User/Login" and carries the phone and the password after
 * it passes through StringUtil.md5. parseData maps the whole response onto MyResponseBody, whose
 * data is a UserInfo. This MyResponseBody is also the declared result type of the verify-code,
 * place-order and operate-order parsers.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.lorvilio.jxtp.util.StringUtil;

import org.json.JSONObject;

public class LoginParser extends BasicParser<LoginParser.MyResponseBody> {

	public LoginParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		// There is no try/catch here, so malformed JSON throws out of parseData instead of
		// returning null. Empty text still returns null.
		if (!TextUtils.isEmpty(bodyData)) {
			Gson gson = new Gson();
			resultBody = gson.fromJson(bodyData,
					new TypeToken<MyResponseBody>() {
					}.getType());
		}

		return resultBody;
	}

	// ///////////////////////////////////////////////////////////// 请求参数体定义
	public static final class MyRequestBody extends RequestBody {

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/User/Login";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		public MyRequestBody setParameter(String phone,String password) {
			parameter.certifiedtelephone = phone;
			// The caller passes the plain password; only the StringUtil.md5 result is stored in
			// the parameter.
			parameter.password = StringUtil.md5(password);
			return this;
		}

		public class Parameter {
			public String certifiedtelephone;
			public String password;
			public String ip;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public UserInfo data;
	}
}
