/*
 * Requests pages of goods for several lists: focus, recommended, coordinate search, text search
 * and per-business search. A single request body is used, and each setParameter overload chooses
 * the server method. parseData reads only the "data" member of the response and maps it onto
 * MyResponseBody's list and count.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;

import java.util.List;

import org.json.JSONObject;

public class GoodsListParser extends BasicParser<GoodsListParser.MyResponseBody> {

	public GoodsListParser(String jsonStr) {
		super(jsonStr);
	}

	public GoodsListParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObj = new JSONObject(bodyData);
				// An absent or JSON-null "data" leaves the result null. Otherwise the nested
				// object's text, e.g. {"list":[...],"count":12}, becomes a body with count 12;
				// anything beside "data" in the outer object is ignored.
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

		/**
		 * No method is set here, so one of the setParameter overloads must run before the body is
		 * sent.
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		/**
		 * Needs CommonData.mUserInfo to be set and to hold a numeric userId. A null user throws
		 * NullPointerException, and non-numeric text throws NumberFormatException.
		 */
		public MyRequestBody setParameter(int pageNo, int pageSize) {
			servReqInfo.method = "/Goods/FindFocusGoodsList";
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			parameter.userID=Integer.parseInt(CommonData.mUserInfo.userId);

			return this;
		}
		
		public MyRequestBody setParameter(int pageNo, int pageSize, String latitude,String longitude) {
			servReqInfo.method = "/Goods/RecommendGoodsList";
			
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			parameter.latitude = latitude;
			parameter.longitude = longitude;
			return this;
		}
		
		/**
		 * Differs from the recommend overload only by argument order (coordinates first) and by
		 * method. It also adds optionType "2" alongside the coordinates.
		 */
		public MyRequestBody setParameter(String latitude,String longitude,int pageNo, int pageSize) {
			servReqInfo.method = "/Goods/SearchGoodsList";
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			
			parameter.latitude = latitude;
			parameter.longitude = longitude;
			parameter.optionType="2";
			return this;
		}
		
		public MyRequestBody setParameter(int pageNo, int pageSize,String searchText) {
			servReqInfo.method = "/Goods/SearchGoodsList";
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			parameter.searchText=searchText;
			return this;
		}

		/**
		 * Every overload writes into the same Parameter, so fields from an earlier call stay set.
		 * For example, searchText from a prior text search is still sent with a business search on
		 * the same body.
		 */
		public MyRequestBody setParameter(String businessId,int pageNo, int pageSize) {
			servReqInfo.method = "/Goods/SearchGoodsList";
			parameter.businessId=businessId;
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			return this;
		}

		public class Parameter {
			public int pageNo;
			public int pageSize;
			public String optionType;
			public String latitude;
			public String longitude;
			public String searchText;
			public String businessId;
			public int userID;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public List<GoodsInfo> list;
		public int count;
	}
}
