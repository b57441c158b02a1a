/*
 * Shows a point of interest on a map inside a WebView. onCreate reads the location, name and
 * address from the launching intent. getMapUrl fills them into an HTML page that loads the Baidu
 * map components script, writes that page to the cache directory and returns its file URI, which
 * the WebView then loads. JavaScript is enabled because the map markup is built by that script,
 * and file access is enabled so the local page can be opened.
 */
package com.lorvilio.jxtp;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WebMapActivity extends BaseActivity {

	private WebView mWebView;
	private String mLocation,mName,mAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_map);
		
		setDefaultLeftMenuClickListener();
		setTitle("");
		
		mLocation=getIntent().getStringExtra("location");
		mName=getIntent().getStringExtra("name");
		mAddr=getIntent().getStringExtra("addr");
		
		mWebView=(WebView)findViewById(R.id.webview_activity_web_map);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		
		// Keeps every followed link inside this WebView instead of handing it to another app;
		// returning true tells the WebView the load was handled here.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		mWebView.loadUrl(getMapUrl("YOUR_BAIDU_MAP_AK", mLocation, mName, mAddr));
	}
	
	/**
	 * Builds the page by literal substitution of %ak, %location, %name and %addr into the
	 * template. It writes the page to one fixed cache file, which each call overwrites, and
	 * returns a file: URI string for it. A write failure is only printed, so the URI is returned
	 * even when the file was not written.
	 */
	public String getMapUrl(String ak,String location,String name,String addr){
		String html="<html>"
				+ "<head>"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>"
				+ "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'>"
				+ "<title>地图组件</title>"
				+ "<script src='https://api.map.baidu.com/components?ak=%ak&v=1.0'></script>"
				+ "</head>"
				+ "<body leftmargin=0 topmargin=0 rightmargin=0 bottommargin=0>"
				+ "<lbs-map style='height:100%'>"
				+ "<lbs-poi name='%name' location='%location' addr='%addr'  icon-src='http://api0.map.bdimg.com/images/marker_red_sprite.png' height='25px' width='39px' />"
				+ "</lbs-map>"
				+ "</body>"
				+ "</html>";
		html=html.replace("%ak", ak);
		// 属性值需转义，防止注入页面脚本
		html=html.replace("%location", TextUtils.htmlEncode(location));
		html=html.replace("%name", TextUtils.htmlEncode(name));
		html=html.replace("%addr", TextUtils.htmlEncode(addr));
		
		System.out.println("mapData="+html);
		
		// 将地图页面保存到缓存目录中
		File file = new File(getCacheDir(), "baidu_navigation_map.html");
		OutputStream fos = null;
		try {
			file.deleteOnExit();

			fos = new FileOutputStream(file);
			// getBytes uses the platform default charset, which on Android is UTF-8 and so matches
			// the charset declared in the page's meta tag.
			fos.write(html.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return Uri.fromFile(file).toString();
	}
}
