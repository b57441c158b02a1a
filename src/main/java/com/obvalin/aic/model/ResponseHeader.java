package com.obvalin.aic.model;

/**
 * @Title: ResponseHeader.java
 * @Package com.obvalin.aic.model
 * @Description: 响应消息头基类
 */
public class ResponseHeader {
}
