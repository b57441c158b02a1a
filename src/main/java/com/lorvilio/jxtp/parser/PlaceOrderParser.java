/*
 * Places an order through "/Order/placeOrder". setParameter joins the shop, the goods, the price
 * text and the quantity with the customer's refId, userId and proxyId from CommonData.mUserInfo.
 * The response type is LoginParser's, and parseData returns null for any body.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.lorvilio.jxtp.common.CommonData;

import org.json.JSONObject;

public class PlaceOrderParser extends BasicParser<LoginParser.MyResponseBody> {

	public PlaceOrderParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public LoginParser.MyResponseBody parseData(String bodyData) {
		
		return null;
	}

	// ///////////////////////////////////////////////////////////// 请求参数体定义
	public static final class MyRequestBody extends RequestBody {

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Order/placeOrder";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		/**
		 * money goes into price as text, without conversion. A null CommonData.mUserInfo throws
		 * NullPointerException before any field is set.
		 */
		public MyRequestBody setParameter(String shopId, String goodsId, String money,int num) {
			parameter.customerId = CommonData.mUserInfo.refId;
			parameter.userId = CommonData.mUserInfo.userId;
			parameter.customerProxyId=CommonData.mUserInfo.proxyId;
			parameter.businessId=shopId;
			parameter.goodsId=goodsId;
			parameter.price=money;
			parameter.num=num;
			return this;
		}

		public class Parameter {
			public String customerId;
			public String customerProxyId;
			public String userId;
			public String businessId;
			public String goodsId;
			public String price;
			public int num;
		}
	}
}
