/*
 * Application singleton that sets up the shared request header at start and keeps a list of live
 * activities that BaseActivity registers into. It can also shut the whole app down. exit finishes
 * every tracked activity, newest first, then saves or deletes the logged-in user, then kills the
 * process.
 */
package com.lorvilio.jxtp;

import android.app.Activity;

import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.model.RequestHeader;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.notification.NotificationApp;
import com.lorvilio.jxtp.util.SerializableDataUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class App extends NotificationApp {
	private List<Activity> mActivitys = new ArrayList<Activity>();
	private static App mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		RequestHeader.init(this);
		RequestHeader.getRequestHead().appInfo.appCode = "tps";
		
		HttpRequest.setDefaultSEC(true);
		
		mInstance = this;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static App getInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivitys.add(activity);
	}

	public boolean removeActivity(Activity activity) {
		return mActivitys.remove(activity);
	}

	public void exit() {
		for (int i = mActivitys.size() - 1; i >= 0; i--) {
			Activity activity = mActivitys.get(i);
			if (activity == null)
				continue;
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// 保存或清除当前登录用户，然后杀进程
		if (CommonData.mUserInfo == null) {
			new SerializableDataUtil<>().delSerializableObj(SharedPreferencesUtil.Key.Current_Login_user);
		} else {
			new SerializableDataUtil<>().serializableObj(CommonData.mUserInfo, SharedPreferencesUtil.Key.Current_Login_user);
		}
		System.exit(0);
	}

	/**
	 * Page numbers start at 1, and a refresh always asks for page 1. For example, 25 loaded items
	 * with a page size of 10 gives 25/10+1 = 3. pageSize must not be zero.
	 */
	public static int calculatePageNo(boolean isRefresh, int listCount, int pageSize) {
		return isRefresh ? 1 : listCount / pageSize + 1;
	}
}
