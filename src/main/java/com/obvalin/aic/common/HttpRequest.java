/*
 * Sends a POST through AQuery. It wraps the shared request header and the caller's body in a
 * RequestObject, serializes that to JSON with Gson, and optionally 3DES-encodes the text when the
 * static mIsSEC flag is set. The result goes out as a UTF-8 entity to the base URL plus the body's
 * method name, and the JSON reply is handed to the caller's callback.
 */
package com.obvalin.aic.common;

import com.androidquery.callback.AjaxCallback;
import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.RequestHeader;
import com.obvalin.aic.model.RequestObject;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.util.TripleDESUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发送Json请求
 * 
 */
public class HttpRequest {
	/** 是否使用SEC */
	public static boolean mIsSEC = false;

	/**
	 * @param isSEC 发布的json数据是否使用3DES算法加密传输
	 *  
	 */
	public static void setDefaultSEC(boolean isSEC) {
		// The flag is static, so the change applies to every later excuteJson call on any
		// instance.
		mIsSEC = isSEC;
	}

	/**
	 * 发送 HTTP Json消息
	 * 
	 * @param url
	 * @param body
	 * @param aq
	 * @param callback
	 */
	public void excuteJson(String url, RequestBody body, AQueryUtil aq,
			AjaxCallback<JSONObject> callback) {

		RequestObject ro = new RequestObject();
		ro.mobileReqHeader = RequestHeader.getRequestHead();
		ro.mobileReqBody = body;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(ro);
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The plain JSON is logged before any encoding.
		System.out.println("请求内容: " + jsonStr);
		try {
			if (mIsSEC) {
				jsonStr = TripleDESUtil.encode(jsonStr);
			}

			StringEntity sEntity = new StringEntity(jsonStr, "UTF-8");
			// The POST_ENTITY key makes AQuery send this entity as the raw POST body.
			params.put(AQueryUtil.POST_ENTITY, sEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL is built by plain concatenation, so "base/" plus method "login" gives
		// "base/login". A null body or servReqInfo throws NullPointerException here.
		String requestUrl = url + body.servReqInfo.method;
		System.out.println("请求地址: " + requestUrl);
		aq.ajax(requestUrl,  params, JSONObject.class, callback);
		
		

	}
}
