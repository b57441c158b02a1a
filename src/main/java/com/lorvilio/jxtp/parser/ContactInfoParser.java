/*
 * Requests the contact list for the logged-in proxy and decodes the reply body with Gson into a
 * list of ContactInfo. It can be built from either a string or a JSONObject, and both go through
 * BasicParser's header parsing first.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.ContactInfo;

import java.util.List;

import org.json.JSONObject;

public class ContactInfoParser extends BasicParser<ContactInfoParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public ContactInfoParser(String jsonStr) {
		super(jsonStr);
	}
	
	public ContactInfoParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		// A null or empty body returns null, as does any Gson failure, which is printed.
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				Gson gson = new Gson();
				resultBody = gson.fromJson(bodyData, new TypeToken<MyResponseBody>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultBody;
	}

	/**
	 * 设定请求参数
	 */
	public static final class MyRequestBody extends RequestBody {
		public class Parameter {
			public String proxyId;
			public String type;
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Orther/Linkman";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
		
		/**
		 * The type is sent as a string, e.g. 2 becomes "2"; proxyId is the refId of the user held
		 * in CommonData, which must be set first.
		 */
		public MyRequestBody setParameter(int type){
			parameter.proxyId = CommonData.mUserInfo.refId;
			parameter.type = String.valueOf(type);
			return this;
		}
		

		
	}
	
	/**
	 * 返回的数据body对象
	 */
	public static final class MyResponseBody extends ResponseBody{
		
		/**
		 * Filled from the body's data array; null when the key is missing.
		 */
		public List<ContactInfo> data;
		
	}

}
