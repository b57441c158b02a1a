package com.obvalin.aic.model;

import java.io.Serializable;

/**
 * @Title: LastVerInfo.java
 * @Package com.obvalin.aic.model
 * @Description: 最新版本信息
 */
public class LastVerInfo implements Serializable
{

    /**
     * 版本名称
     */
    public String verName;
    /**
     * 版本号
     */
    public int verCode;
    /**
     * 最新版本大小
     */
    public String verSize;
    /**
     * 发布时间
     */
    public String releaseTime;
    /**
     * 使用信息描述信息
     */
    public String profile;
    /**
     * 版本下载URL
     */
    public String downloadUrl;

    /**
     * 强制升级版本号
     */
    public int forceMiniver;

}
