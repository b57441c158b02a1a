/*
 * Pages through news messages. MyRequestBody names "/Program/SearchMessage" and sends pageNo and
 * pageSize. parseData unwraps the response's "data" member into MyResponseBody's list of NewsInfo
 * and count.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.mobile.NewsInfo;

import java.util.List;

import org.json.JSONObject;

public class NewsInfoParser extends BasicParser<NewsInfoParser.MyResponseBody> {

	public NewsInfoParser(String jsonStr) {
		super(jsonStr);
	}

	public NewsInfoParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	// 此函数中对bodyData进行具体Java类的对象获取
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObj = new JSONObject(bodyData);
				// Only "data" is read, so anything beside it in the outer object is ignored. A
				// missing or JSON-null "data" gives null, and so does any parse error, which is
				// printed.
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
			servReqInfo.method = "/Program/SearchMessage";
			servReqInfo.intVer = "v1.0.0";
			servReqInfo.testFlag = "true";
		}

		public Parameter parameter = new Parameter();

		/**
		 * Both values are sent as given, with no range check; the caller decides how pages are
		 * numbered.
		 */
		public MyRequestBody setParameter(int pageNo, int pageSize) {
			parameter.pageNo = pageNo;
			parameter.pageSize = pageSize;
			return this;
		}

		public class Parameter {
			public int pageNo;
			public int pageSize;
		}
	}

	// ///////////////////////////////////////////////////////////// 响应参数体定义
	public static final class MyResponseBody extends ResponseBody {
		public List<NewsInfo> list;
		public int count;
	}
}
