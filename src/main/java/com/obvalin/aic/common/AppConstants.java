package com.obvalin.aic.common;

/**
 * 应用所使用的常量
 */
public class AppConstants {
	/**
	 * Action names are compared as exact strings, so sender and receiver must use the same
	 * constant.
	 */
	public static final String ACTION_LOGIN = "obvalin.action.login";

	public static final String DATABASE_NAME = "obvalin_aic.db";

	public static final String SCREEN_CITY_PQ_DISTRICT = "price_district";

	/** 请求BODY头中verno值 */
	public static final String mRequestBodyIntVer = "v1.0";

	/** 请求BODY头中testFlag值 */
	public static final String mRequestBodyTestFlag = "1";

	/**
	 * 请求头 AppInfo TAG的 appCode 请求头中appInfo标签的appCode
	 */
	public static final String mRequestHeaderAppInfoAppCode = "AIC";

	/**
	 * This differs from ACTION_NEW_VERSION below, so a listener for one of them never matches the
	 * other.
	 */
	public static final String ACTION_UPDATE_APP = "obvalin.action.updateapp";

	/**
	 * Emal正则表达式
	 */
	public static final String mEmailRegExp = "^[a-z0-9A-Z_]+@[a-z0-9A-Z_]+\\.[a-zA-Z]{2,}$";

	/**
	 * 特殊字符验证正则表达式
	 */
	public static final String mSpecialCharRegExp = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]";

	/**
	 * 检查更新action
	 */
	public static final String ACTION_NEW_VERSION = "action new version";

	/**
	 * 小云推付短信说明中赋值给服务端号码
	 */
	public final static String SSMS_ORIGINATING_ADDRESS = "10658098";

	/**
	 * SharedPreference存储的文件名
	 */
	public final static String SHARED_PREF_FILE_NAME = "aic_shared";

	/**
	 * SharedPreference 保存UUID to KEY
	 */
	public final static String SHARED_PREF_KEY_UUID = "uuid";
	
	/**
	 * SharedPreference 保存用户ID to KEY
	 */
	public final static String SHARED_PREF_KEY_USERID = "userId";
	
	/**
	 * 手机号及固话格式校验正则表达式
	 */
	public final static String mobileRegExp = "^(((13[0-9])|(15[0-9])|(18[0-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$";
	
	/**
	 * 移动手机号格式校验正则表达式
	 */
	public final static String mCMCCTelRegExp = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";
	
	//----------------------------------------------------------------------
	//快传调转各种页面TYPEID标识定义
	public final static String MS_PAIR_TYPID = "ms_pair_typeId";
	
	/**
	 * The MS_PAIR_ and MS_PUBLISH_ values are key names, not data. A page reads its value only if
	 * it uses the same constant that the sender used.
	 */
	public final static String MS_PAIR_Page = "ms_pair_page";
	
	public final static String MS_PAIR_REGIONID = "ms_pair_regionId";
	
	public final static String MS_PAIR_NAME = "ms_pair_name";
	
	public final static String MS_PUBLISH_ID = "ms_publish_id";
	
	public final static String MS_PUBLISH_CATEGORYNAME = "ms_publish_categoryName";
	
}
