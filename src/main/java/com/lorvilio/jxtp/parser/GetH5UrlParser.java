/*
 * Requests a page address for the about pages or for one message and pulls it by hand from
 * data.View in the reply body. setParameter picks both the method and the parameter from a flag,
 * so it must be called before sending.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;

import org.json.JSONObject;

public class GetH5UrlParser extends BasicParser<GetH5UrlParser.MyResponseBody> {
	
	/**
	 * 正常的json解析，没有内容数据体，有的话，参照下面的方式。
	 */
	public GetH5UrlParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObj = new JSONObject(bodyData);
				// Both has and isNull are checked because a key holding JSON null passes has
				// alone; a missing data or View leaves the result null rather than an object with
				// a null url.
				if (jsonObj.has("data") && !jsonObj.isNull("data")) {
					jsonObj = jsonObj.getJSONObject("data");
					if (jsonObj.has("View") && !jsonObj.isNull("View")) {
						resultBody = new MyResponseBody();
						resultBody.url = jsonObj.getString("View");
					}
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
			/**
			 * /Orther/About 的类型，取值 1 或 2
			 */
			public String type;
			/**
			 * 消息id
			 */
			public String nID;
		}

		public Parameter parameter = new Parameter();
		
		/**
		 * 请求body的参数拼接，method由setParameter决定
		 */
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0.0";//版本号
			servReqInfo.testFlag = "true";
		}
		
		/**
		 * Flags 1 and 2 both call /Orther/About with type "1" or "2" and ignore newsId; flag 3
		 * calls /Program/MessageInfoById with newsId as nID. Any other flag leaves the method
		 * unset.
		 */
		public MyRequestBody setParameter(int flag,String newsId){
			if(flag == 1){
				servReqInfo.method = "/Orther/About";
				parameter.type = "1";
			}else if(flag == 2){
				servReqInfo.method = "/Orther/About";
				parameter.type = "2";
			}else if(flag == 3){
				servReqInfo.method = "/Program/MessageInfoById";
				parameter.nID = newsId;
			}
			return this;
		}

	}
	
	/**
	 * 返回的数据body对象
	 */
	public static final class MyResponseBody extends ResponseBody{
		
		public String url;
		
	}

}
