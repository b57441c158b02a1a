/*
 * Shows a one-time pop-up ad dialog and opens the ad's target when its image is tapped. The
 * constructor requests ad data at once, and the network callback keeps the first returned ad. It
 * then calls showAdvDialog, unless that ad's id matches the one cached from a previous run. The
 * host must forward onResume and onPause. The dialog appears only while the screen is in front,
 * either straight from the callback or 2 seconds after onResume through the handler. mIsShowed
 * stops a second dialog from the same helper.
 */
package com.lorvilio.jxtp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.GoodsDetailActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.ShopDetailActivity;
import com.lorvilio.jxtp.WebViewActivity;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.AdvInfo;
import com.lorvilio.jxtp.parser.GetAdInfoParser;

import org.json.JSONObject;

//窗体广告位
public class WindowAdvHelper implements View.OnClickListener {
	//上下文
	private Context mContext;
	//广告信息
	private AdvInfo mAdvInfo;
	//延迟显示广告
	private Handler mHandler = new Handler(){
		// Every message triggers the dialog attempt whatever its content; showAdvDialog's own
		// checks decide whether anything appears.
		@Override
		public void dispatchMessage(Message msg) {
			showAdvDialog();
		};
	};
	//弹出广告信息
	private Dialog mDialog;
	private boolean mIsShowed;
	private boolean mIsTopView;
	//缓存帮助类
	private SharedPreferencesUtil mPreferencesUtil;

	/**
	 * The context must be an Activity, because showAdvDialog casts it to read the display size.
	 */
	public WindowAdvHelper(Context context){
		this.mContext = context;
		this.mPreferencesUtil = new SharedPreferencesUtil(mContext);
		//获取广告数据
		getAdInfo();
	}
	//获取广告数据
	private void getAdInfo(){
		HttpRequest httpRequest=new HttpRequest();
		AQueryUtil aq=new AQueryUtil(mContext);
		GetAdInfoParser.MyRequestBody body = new GetAdInfoParser.MyRequestBody();
		// Parameter "2" selects which ad slot the request asks for.
		body.setParameter("2");
		httpRequest.excuteJson(CommonData.SEVER_HOST, body, aq, new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if(json != null){
						GetAdInfoParser paser = new GetAdInfoParser(json);
						if(paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
								&& paser.getResponse().mBody.data != null
								&& !paser.getResponse().mBody.data.isEmpty()){
							// Only the first ad in the returned list is used.
							mAdvInfo = paser.getResponse().mBody.data.get(0);
							//同一条广告只弹出一次
							String id = mPreferencesUtil.getCacheData(SharedPreferencesUtil.Key.Window_Adv);
							// A matching cached id marks the ad as already shown, so the delayed
							// attempt from onResume does nothing.
							if(!TextUtils.isEmpty(id) && id.equals(mAdvInfo.id)){
								mIsShowed = true;
							}else{
								// The id is cached before the dialog is tried. If the screen is
								// paused at this moment, the dialog is skipped now and shown on
								// the next onResume.
								mPreferencesUtil.cacheData(SharedPreferencesUtil.Key.Window_Adv, mAdvInfo.id);
								showAdvDialog();
							}
						}else{
							if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							}
						}
					}
				}
			});
	}
	public void onResume(){
		mIsTopView = true;
		// Each resume queues one more attempt after 2000 ms. Repeats are harmless because
		// mIsShowed blocks any later dialog.
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	public void onPause(){
		mIsTopView = false;
	}
	//显示弹出dialog
	private void showAdvDialog(){
		// All three conditions must hold: screen in front, not yet shown, and ad loaded.
		if(mIsTopView && !mIsShowed && mAdvInfo != null){
			mIsShowed = true;
			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setContentView(R.layout.window_adv_dialog_layout);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			//关闭按钮
			View btnClose = mDialog.findViewById(R.id.ivClose_window_adv_dialog_layout);
			btnClose.setOnClickListener(this);
			//广告图片
			ImageView ivImg = (ImageView) mDialog.findViewById(R.id.ivImg_window_adv_dialog_layout);
			ivImg.setOnClickListener(this);
			//宽度
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Integer maths gives the image 15/19 of screen width at a 3:4 width-to-height ratio.
			// For example, 1080 px wide gives 16200/19 = 852 wide, then 852*4/3 = 1136 high.
			int width = dm.widthPixels *15/19;
			int height = width*4/3;
			//动态计算显示比例
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
			params.width = width;
			params.height = height;
			ivImg.setLayoutParams(params);
			//显示图片
			AQueryUtil aq = new AQueryUtil(mContext);
			aq.id(ivImg).image(mAdvInfo.path, true, true);
			//显示弹出框
			mDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.ivClose_window_adv_dialog_layout) {
			mDialog.dismiss();
		}else if(v.getId()==R.id.ivImg_window_adv_dialog_layout){
			// The dialog closes before navigation. A datatype other than "0", "1" or "2" only
			// closes it.
			mDialog.dismiss();
			//0商品1门店2网页
			if("0".equals(mAdvInfo.datatype)){
				//单品详情
				Intent intent=new Intent(mContext,GoodsDetailActivity.class);
				intent.putExtra("id", mAdvInfo.dataId);
				mContext.startActivity(intent);
			}else if("1".equals(mAdvInfo.datatype)){
				//门店详情
				Intent intent=new Intent(mContext,ShopDetailActivity.class);
				intent.putExtra("shopId", mAdvInfo.dataId);
				mContext.startActivity(intent);
			}else if("2".equals(mAdvInfo.datatype)){
				//web页面
				Intent intent = new Intent(mContext, WebViewActivity.class);
				// Option 3 together with newsId tells WebViewActivity which page to load.
				intent.putExtra("option", 3);
				intent.putExtra("newsId", mAdvInfo.dataId);
				mContext.startActivity(intent);
			}
		}
	}

}
