/*
 * Requests the loading images and keeps the reply body's data value as a string, without decoding
 * it further; the request has no parameters.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;

import org.json.JSONObject;

public class GetLoadingParser extends BasicParser<GetLoadingParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public GetLoadingParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObj = new JSONObject(bodyData);
				// A missing or JSON-null data key returns null; otherwise getString gives the
				// value as text, so an array or object arrives as its JSON text.
				if (jsonObj.has("data") && !jsonObj.isNull("data")) {
					resultBody = new MyResponseBody();
					resultBody.data = jsonObj.getString("data");
				}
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
			
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Orther/LoadingImages";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}
		
	}
	
	/**
	 * 返回的数据body对象
	 */
	public static final class MyResponseBody extends ResponseBody{
		
		/**
		 * Raw text of the body's data value; decoding it is left to the caller.
		 */
		public String data;
		
	}

}
