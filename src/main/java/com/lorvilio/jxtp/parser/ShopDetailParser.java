/*
 * Fetches one shop's details. MyRequestBody names "/Business/FindOne" and carries the shop id and
 * the signed-in user's id. parseData maps the whole response onto MyResponseBody, whose data is a
 * ShopInfo.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.ShopInfo;

import org.json.JSONObject;

public class ShopDetailParser extends BasicParser<ShopDetailParser.MyResponseBody> {

	public ShopDetailParser(String jsonStr) {
		super(jsonStr);
	}

	public ShopDetailParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		// Empty text returns null. Gson errors are printed and also leave null, so callers check
		// for null instead of catching an exception.
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				Gson gson = new Gson();
				resultBody = gson.fromJson(bodyData,
						new TypeToken<MyResponseBody>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultBody;
	}

	// ///////////////////////////////////////////////////////////// 请求参数体定义
	public static final class MyRequestBody extends RequestBody {

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Business/FindOne";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		public MyRequestBody setParameter(String id) {
			parameter.nID = id;
			// Sends an empty userId when CommonData.mUserInfo is null, so shop details can be
			// requested without a signed-in user.
			parameter.userId = CommonData.mUserInfo == null ? "" : CommonData.mUserInfo.userId;
			return this;
		}

		public class Parameter {
			public String nID;
			public String userId;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public ShopInfo data;
	}
}
