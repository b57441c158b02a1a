/*
 * Loads the goods type list. MyRequestBody names "/Goods/FindAllGoodsTypeList" and takes its only
 * parameter from the constructor flag. parseData maps the whole response onto MyResponseBody's
 * list of GoodsTypeInfo.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.mobile.GoodsTypeInfo;

import java.util.List;

import org.json.JSONObject;

public class GoodsTypeParser extends BasicParser<GoodsTypeParser.MyResponseBody> {

	public GoodsTypeParser(String jsonStr) {
		super(jsonStr);
	}

	public GoodsTypeParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		// Empty text returns null without parsing; a Gson failure is printed and also returns
		// null.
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

		public MyRequestBody(boolean istop) {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/Goods/FindAllGoodsTypeList";
			// parameter can be used here even though it is declared below, because field
			// initializers run before the constructor body. A true flag sends top "6" and false
			// sends "0".
			if(istop){
				parameter.top="6";
			}
			else{
				parameter.top="0";
			}
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String top;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public List<GoodsTypeInfo> data;
	}
}
