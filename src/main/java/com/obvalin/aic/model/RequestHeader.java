/*
 * Holds the one shared request header, made of app info, auth info and an empty extension block,
 * and serialised to JSON with Gson. init builds it once from the context's version data and the
 * channel metadata in the manifest. getRequestHead returns null before init has run.
 */
package com.obvalin.aic.model;

import android.content.Context;

import com.obvalin.aic.util.AppUtil;
import com.google.gson.Gson;

public class RequestHeader {

    private static RequestHeader mRequestHead;

    public Context mContext;

    public static final String SERIALIZER_TYPE_JSON = "JSON";
    public static final String SERIALIZER_TYPE_XML = "XML";

    public class AppInfo{
	public String appCode;  // 应用程序
	public String verCode;  // 应用程序版本
	public String verName;
	public String  userKey; // 用户标识信息
	public String  platform; // 平台编码
	public String  chnlCode; // 渠道信息
    }

    public class AuthInfo{
	public String  timeStamp; //消息时间戳信息
	public String  authKey; //认证标签信息
    }

    public class ExtInfo{

    }

    public AppInfo  appInfo;
    public AuthInfo authInfo;
    public ExtInfo  extInfo;

    public synchronized static void init(Context context){

	// Later calls find the instance already built and do nothing, even if they pass a different
	// context.
	if(mRequestHead == null)
	{
	    mRequestHead = new RequestHeader();
	    // AppInfo, AuthInfo and ExtInfo are inner classes, so they are created through the outer
	    // instance.
	    mRequestHead.appInfo = mRequestHead.new AppInfo();
	    mRequestHead.authInfo = mRequestHead.new AuthInfo();
	    mRequestHead.extInfo = mRequestHead.new ExtInfo();
	    mRequestHead.appInfo.platform = "android";
	    mRequestHead.appInfo.verCode = AppUtil.getVersionCode(context)+"";
	    mRequestHead.appInfo.verName = AppUtil.getVersionName(context);
	    
	    //获取渠道ID
	    String channelID = AppUtil.getMetaData(context,"UMENG_CHANNEL");
	    mRequestHead.appInfo.chnlCode = channelID;
	}

    }

    public synchronized static RequestHeader getRequestHead() {
	
	return mRequestHead;
    }

    private String toJson() {
	Gson gson = new Gson();
	return gson.toJson(this);
    }

    /**
     * Only the JSON type, in any letter case, yields text; any other type, XML included, returns
     * null.
     */
    public String toString(String type) {
	if (SERIALIZER_TYPE_JSON.equalsIgnoreCase(type)) {
	    return toJson();
	}
	return null;
    }


    @Override
    public String toString() {
	return "RequestHead [authInfo=" + authInfo + ", context=" + mContext + ", appInfo=" + appInfo + ", extInfo=" + extInfo + "]";
    }

}
