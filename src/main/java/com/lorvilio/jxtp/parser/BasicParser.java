/*
 * Base for response parsers. Each constructor parses a JSON reply at once, filling a BaseResponse
 * with the header fields from mobileRespHeader and handing the raw mobileRespBody text to the
 * subclass's parseData. Subclasses supply parseData and read the result through getResponse.
 * Because parseData runs inside the superclass constructor, it is called before any subclass field
 * initializers run.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.mobile.BaseResponse;
import com.lorvilio.jxtp.mobile.LastVerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicParser<T extends ResponseBody>
{
	private BaseResponse<T> mResponse;
	
	public BasicParser(String jsonData)
	{
		parseBase(jsonData,true);
	}
	
	public BasicParser(JSONObject jsonObj)
	{
		parseBase(jsonObj,true);
	}
	
	public BasicParser(String jsonData, boolean broadcastVerInfo)
	{
		parseBase(jsonData,broadcastVerInfo);
	}
	public BasicParser(JSONObject jsonObj, boolean broadcastVerInfo)
	{
		parseBase(jsonObj,broadcastVerInfo);
	}
	
	/**
	 * A null string yields an empty BaseResponse; invalid JSON is printed and also leaves the
	 * empty response, since it is created before parsing.
	 */
	private void parseBase(String jsonData, boolean broadcastVerInfo)
	{
		try
		{
			mResponse = new BaseResponse<T>();
			
			if (jsonData != null)
			{
				JSONObject jsonObj = new JSONObject(jsonData);
				parseBase(jsonObj, broadcastVerInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void parseBase(JSONObject jsonObj, boolean broadcastVerInfo)
	{
		try
		{
			// The response is created again here, replacing the one made on the string path; a
			// missing header leaves it empty, and the body is then not parsed even if present.
			mResponse = new BaseResponse<T>();
			
			if (jsonObj != null && jsonObj.has("mobileRespHeader"))
			{
				JSONObject jsonObjHeader = jsonObj.getJSONObject("mobileRespHeader");
					
				if (jsonObjHeader.has("respDesc"))
				{
					mResponse.mHeader.respDesc = jsonObjHeader.getString("respDesc");
				}
				if (jsonObjHeader.has("respCode"))
				{
					mResponse.mHeader.respCode = jsonObjHeader.getString("respCode");
				}
				if (jsonObjHeader.has("lastVerInfo"))
				{
					Gson gson = new Gson();
					// lastVerInfo is read with getString and decoded by Gson into LastVerInfo;
					// getString also turns a nested object into its JSON text.
					mResponse.mHeader.lastVerInfo = gson.fromJson(jsonObjHeader.getString("lastVerInfo"), new TypeToken<LastVerInfo>(){}.getType());
				}
				
				if (jsonObj.has("mobileRespBody"))
				{
					// The body is passed as text, so each subclass chooses Gson or manual parsing;
					// a JSONException anywhere keeps the fields set so far.
					mResponse.mBody = parseData(jsonObj.getString("mobileRespBody"));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public BaseResponse<T> getResponse()
	{
		return mResponse;
	}
	
	public abstract T parseData(String bodyData);

}
