/*
 * Builds requests to follow or unfollow a business or a goods item and parses the reply, keeping
 * only the header. The constructor leaves the method unset, and whichever set method is called
 * chooses it, so one of them must run before the body is sent.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.lorvilio.jxtp.common.CommonData;

import org.json.JSONObject;

/**
 * 收藏，取消收藏商家，或者商品
 */
public class CollectParser extends BasicParser<ResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public CollectParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}

	/**
	 * 设定请求参数
	 */
	public static final class MyRequestBody extends RequestBody {
		/**
		 * Shop requests fill userId and businessId; goods requests fill userID as a number and
		 * goodsID. Fields of the other kind keep their defaults.
		 */
		public class Parameter {  //所有需要的参数列在里面
			public String userId;
			public String businessId;
			
			public int userID;
			public String goodsID;
		}

		public Parameter parameter = new Parameter();
		/**
		 * 请求body的参数拼接，method由set方法决定
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0.0";//版本号
			servReqInfo.testFlag = "true";
		}
		
		public MyRequestBody setShopParameter(boolean isCollect,String businessId){
			if(isCollect){
				servReqInfo.method = "/Business/FocuxBusiness";
			}else{
				servReqInfo.method = "/Business/Quit";
			}
			
			// The user id comes from CommonData, which must hold a logged-in user before this is
			// called.
			parameter.userId = CommonData.mUserInfo.userId;
			parameter.businessId = businessId;
			return this;
		}
		
		public MyRequestBody setGoodsParameter(boolean isCollect,String goodsId){
			if(isCollect){
				servReqInfo.method = "/Goods/FocusGoods";
			}else{
				servReqInfo.method = "/Goods/RemoveFocusGoods";
			}
			// Integer.parseInt throws NumberFormatException unless the stored userId is a decimal
			// integer, e.g. "42" becomes 42.
			parameter.userID = Integer.parseInt(CommonData.mUserInfo.userId);
			parameter.goodsID = goodsId;
			return this;
		}

		
	}
	

}
