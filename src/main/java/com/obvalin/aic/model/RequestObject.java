/*
 * Pairs a request header with a request body as one message object through plain getters and
 * setters; nothing here checks or fills either part.
 */
package com.obvalin.aic.model;

/**
 * @Title: RequestObject.java
 * @Package com.obvalin.aic.model
 * @Description: 请求消息对象基类
 */
public class RequestObject {

    public RequestHeader mobileReqHeader;

    public RequestBody mobileReqBody;

    public RequestHeader getMobileReqHeader() {
        return mobileReqHeader;
    }

    public void setMobileReqHeader(RequestHeader mobileReqHeader) {
    	 this.mobileReqHeader = mobileReqHeader;
    }

    public RequestBody getMobileReqBody() {
	return mobileReqBody;
    }

    public void setMobileReqBody(RequestBody mobileReqBody) {
	this.mobileReqBody = mobileReqBody;
    }

}
