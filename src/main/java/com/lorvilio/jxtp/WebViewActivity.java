/*
 * Shows a server-provided HTML page chosen by an integer option from the intent. onCreate reads
 * the option and an optional news id, initView sets a title for options 1 to 3 and configures the
 * WebView, and loadData asks the server for the page URL and loads it. A progress dialog covers
 * both the URL request and each page load. loadData shows it and its callback dismisses it, then
 * the WebView client shows it again on page start and dismisses it on page finish.
 */
package com.lorvilio.jxtp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.GetH5UrlParser;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private WebView mWebView;
	
	/**
	 * Defaults to 0 when the extra is missing. Values 1, 2 and 3 select the title in initView, and
	 * the option is also sent to the server, whose reply supplies the URL that is loaded.
	 */
	private int mOption;
	private String mNewsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mOption=getIntent().getIntExtra("option", 0);
		mNewsId=getIntent().getStringExtra("newsId");

		initView();
		loadData();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		
		// Any option other than 1, 2 or 3 sets no title here.
		if(mOption==1){
			setTitle("太平树");
		}else if(mOption==2){
			setTitle("服务协议");
		}else if(mOption==3){
			setTitle("新闻详情");
		}

		mWebView = (WebView) findViewById(R.id.webView_activity_webview);
		WebSettings settings = mWebView.getSettings();
		//设置滚动条样式，不占用布局空间
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//设置是否支持缩放
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		
		//支持HTML5 localStorage
		settings.setDomStorageEnabled(true);
		
		//设置是否将图片调整到适合webview的大小
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		//设置是否允许访问文件数据
		settings.setAllowFileAccess(true);
		//设置是否允许应用程序缓存
		settings.setAppCacheEnabled(true);
		//设置支持JavaScript
		settings.setJavaScriptEnabled(true);
		//设置缓存模式为默认(LOAD_DEFAULT,LOAD_CACHE_ELSE_NETWORK,LOAD_NO_CACHE,LOAD_CACHE_ONLY)
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					showProgressDialog();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					dismissProgressDialog();
				}

				// Loads every followed link in this same WebView; returning true marks the
				// navigation as handled.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);// 使用当前WebView处理跳转  
		            return true;
				}
			
		});
	}
	
	private void loadData() {
		showProgressDialog();
		final HttpRequest httpRequest = new HttpRequest();
		final AQueryUtil aQuery = new AQueryUtil(this);
		GetH5UrlParser.MyRequestBody body=new GetH5UrlParser.MyRequestBody();
		body.setParameter(mOption, mNewsId);
		// The request body carries mOption and mNewsId. AQuery invokes the callback with a null
		// json when no JSON response could be obtained, which leads to the last branch below.
		httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					GetH5UrlParser paser = new GetH5UrlParser(json);

					// The URL is loaded only when the header reports success and both the body and
					// its url are present. Otherwise the server's respDesc is shown, falling back
					// to the generic network error string when it is empty.
					if (paser.getResponse().mHeader.isSuccess()
							&& paser.getResponse().mBody!=null
							&& paser.getResponse().mBody.url!=null) {
						
						mWebView.loadUrl(paser.getResponse().mBody.url);

					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(WebViewActivity.this,
									paser.getResponse().mHeader.respDesc,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WebViewActivity.this,
									R.string.net_work_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {

					Toast.makeText(WebViewActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
