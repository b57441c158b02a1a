package com.obvalin.aic.model;

/**
 * @Title: ResponseObject.java
 * @Package com.obvalin.aic.model
 * @Description: 响应消息对象
 */
public class ResponseObject {

}
