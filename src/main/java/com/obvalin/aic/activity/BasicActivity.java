/*
 * Base for the app's activities: onCreate registers the activity with AppManager, installs a
 * global uncaught-exception handler, hides the title bar, initializes the shared request header,
 * creates mHandler and then calls four subclass hooks in a fixed order. onDestroy removes the
 * activity from AppManager again.
 */
package com.obvalin.aic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.obvalin.aic.AppManager;
import com.obvalin.aic.common.DefaultExceptionHandler;
import com.obvalin.aic.model.RequestHeader;

/**
 * 所有Activity都是继承此类
 * 
 */
public abstract class BasicActivity extends Activity {
	//定义全局的Handler供子类使用
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);

		// 设置全局捕获异常
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		
		// Android only accepts window features before content is set, so this must come before the
		// subclass hooks below, including initLayout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 初始化公共请求体实例
		RequestHeader.init(this);

		// Returning false tells Handler that the message was not fully handled, so Handler's own
		// handleMessage still runs after aicHandleMessage.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				aicHandleMessage(msg);
				return false;
			}
		});
		// The hooks run last, after the header and mHandler exist, so any of them may post to
		// mHandler.
		getIntentParams();
		initAquery();
		initLayout();
		prepareData();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	protected void aicHandleMessage(Message msg){};
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	protected abstract void getIntentParams(); //获取其它Activity传过来的参数
	
	protected abstract void initAquery(); //初始化AQUERY
	
	protected abstract void initLayout(); //初始化界面元素

	protected abstract void prepareData(); //准备页面数据

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so AppManager does not keep destroyed activities.
		AppManager.getInstance().removeActivity(this);
	}

}
