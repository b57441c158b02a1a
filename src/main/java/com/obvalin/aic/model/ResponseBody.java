package com.obvalin.aic.model;

/**
 * @Title: ResponseBody.java
 * @Package com.obvalin.aic.model
 * @Description: 响应消息的基类
 */
public class ResponseBody {
}
