package com.obvalin.aic.model;

/**
 * @Title: RequestBody.java
 * @Package com.obvalin.aic.model
 * @Description: 请求消息包体基类
 */
public class RequestBody {

    /**
     * Non-static inner class: create it through an existing body, as body.new ServReqInfo(),
     * because each instance keeps a reference to its RequestBody.
     */
    public class ServReqInfo {
	/**
	 *业务代码信息如 TESO_0001
	 */
	public String funcCode;
	/**
	 *操作方式 ，取值范围{requset:请求;response:应答;reg:订阅;push:推送}
	 */
	public String operCode;
	/**
	 *智能终端接口请求方法。如 app.create.user
	 */
	public String method;
	/**
	 *外系统业务模块归属,取值范围:{AIC:移动智能终端}
	 */
	public String modCode;
	/**
	 *接口版本号
	 */
	public String intVer;
	/**
	 * 0:版本校验；1：对调用者版本进行校验
	 */
	public String verChkType;
	/**
	 *0：正是网络环境；1：测试网络环境
	 */
	public String testFlag;

    }
    public ServReqInfo servReqInfo;

}
