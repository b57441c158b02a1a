/*
 * Pages through the current user's orders, filtered by state. MyRequestBody names
 * "/Order/QueryOrder" and takes the user's refId and userType from CommonData. parseData unwraps
 * the response's "data" member into MyResponseBody's list of OrderInfo and count.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.OrderInfo;

import java.util.List;

import org.json.JSONObject;

public class OrderListParser extends BasicParser<OrderListParser.MyResponseBody> {

	public OrderListParser(String jsonStr) {
		super(jsonStr);
	}

	public OrderListParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObj = new JSONObject(bodyData);
				// Only the nested "data" object is read. For example,
				// {"data":{"list":[],"count":0}} yields a body with an empty list and count 0. A
				// missing or null "data" yields null, and parse errors are printed and also yield
				// null.
				if (jsonObj.has("data") && !jsonObj.isNull("data")) {
						Gson gson = new Gson();
						resultBody = gson
								.fromJson(jsonObj.getString("data"),new TypeToken<MyResponseBody>() {
						}.getType());
				}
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
			servReqInfo.method = "/Order/QueryOrder";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		public MyRequestBody setParameter(String state,int pageNo, int pageSize) {
			// nID carries refId, not userId. This line and userType both need CommonData.mUserInfo
			// to be non-null, or a NullPointerException is thrown.
			parameter.nID = CommonData.mUserInfo.refId;
			parameter.userType=CommonData.mUserInfo.userType;
			parameter.state=state;
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			return this;
		}

		public class Parameter {
			public String nID;
			public String userType;
			public String state;
			public int pageNo;
			public int pageSize;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public List<OrderInfo> list;
		public int count;
	}
}
