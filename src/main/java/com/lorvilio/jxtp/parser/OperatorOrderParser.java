/*
 * Sends an action on an order to "/Order/operatorOrder". setParameter combines the action type,
 * order id and free-text data with identity fields from CommonData.mUserInfo. The response type is
 * LoginParser's, and parseData returns null for any body.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.lorvilio.jxtp.common.CommonData;

import org.json.JSONObject;

public class OperatorOrderParser extends BasicParser<LoginParser.MyResponseBody> {

	public OperatorOrderParser(JSONObject jsonObj) {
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
			servReqInfo.method = "/Order/operatorOrder";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		/**
		 * Requires CommonData.mUserInfo to be set. refId must parse as an int, or
		 * NumberFormatException is thrown with only userId, orderId and userType already filled
		 * in.
		 */
		public MyRequestBody setParameter(int type,int orderId,String data) {
			parameter.userId = CommonData.mUserInfo.userId;
			parameter.orderId = orderId;
			parameter.userType=CommonData.mUserInfo.userType;
			parameter.operatorId=Integer.parseInt(CommonData.mUserInfo.refId);
			parameter.data=data;
			parameter.type=type;
			return this;
		}

		public class Parameter {
			public String userId;
			public String userType;
			public int operatorId;
			public int orderId;
			public int type;
			public String data;
		}
	}
}
