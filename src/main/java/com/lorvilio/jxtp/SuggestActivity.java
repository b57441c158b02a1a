/*
 * Lets the user file a complaint against an order by choosing one of the complaint reasons
 * supplied by the server. onCreate reads the order id and requests the reason list, and showItem
 * turns that list into radio buttons whose view ids are list indices. submit maps the checked
 * button back to a reason title and posts it with the order id; if no reasons have loaded yet, it
 * requests them again instead of submitting.
 */
package com.lorvilio.jxtp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.LodgeItemInfo;
import com.lorvilio.jxtp.parser.LodgeItemParser;
import com.lorvilio.jxtp.parser.OperatorOrderParser;

import java.util.List;

import org.json.JSONObject;

/**
 * 提交投诉
 * 
 */
public class SuggestActivity extends BaseActivity {

	private RadioGroup mRadioGroup;

	/**
	 * Taken from the "orderId" extra and defaults to 0 when the extra is absent.
	 */
	private int mOrderId;// 订单id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		mOrderId = getIntent().getIntExtra("orderId", 0);
		initView();
		loadItems();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("投诉");
		mRadioGroup = (RadioGroup) findViewById(R.id.rGroup_activity_suggest);
		// Clears any placeholder children in the layout so that only server-loaded reasons appear.
		mRadioGroup.removeAllViews();
	}

	/**
	 * Reasons from the last successful load; null until one arrives, and submit treats null or
	 * empty as "not loaded".
	 */
	private List<LodgeItemInfo> mItemData;

	/**
	 * Rebuilds the group from scratch so a repeated load does not duplicate buttons.
	 */
	private void showItem() {
		mRadioGroup.removeAllViews();
		if (mItemData != null) {
			for (int i = 0; i < mItemData.size(); i++) {
				LodgeItemInfo item = mItemData.get(i);
				RadioButton radioBtn = (RadioButton) getLayoutInflater().inflate(R.layout.suggest_item_layout, null);
				radioBtn.setText(item.title);
				// The button id is set to the reason's index so submit can read the choice
				// straight back from mItemData; the first reason starts checked.
				radioBtn.setId(i);
				radioBtn.setChecked(i == 0);
				mRadioGroup.addView(radioBtn);
			}
		}
	}

	public void submit(View v) {
		if (mItemData != null && !mItemData.isEmpty()) {
			// The checked id is the list index assigned in showItem, and its title is the text
			// that gets submitted.
			String data = mItemData.get(mRadioGroup.getCheckedRadioButtonId()).title;
			showProgressDialog(null, "提交中...");
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			OperatorOrderParser.MyRequestBody body = new OperatorOrderParser.MyRequestBody();
			body.setParameter(4, mOrderId, data);
			request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject response, AjaxStatus status) {
					dismissProgressDialog();
					if (response != null) {
						OperatorOrderParser paser = new OperatorOrderParser(response);
						// Only success closes the screen; a failure keeps the selection so the
						// user can try again.
						if (paser.getResponse().mHeader.isSuccess()) {
							Toast.makeText(SuggestActivity.this, "投诉成功", Toast.LENGTH_LONG).show();
							finish();
						} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(SuggestActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SuggestActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SuggestActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// 重新获取item
			loadItems();
		}
	}

	// 加载投诉项
	private void loadItems() {
		// The progress dialog is dismissed in the callback on every outcome, whether the reply is
		// successful, failed or missing.
		showProgressDialog();
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		LodgeItemParser.MyRequestBody body = new LodgeItemParser.MyRequestBody();
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				dismissProgressDialog();
				if (response != null) {
					LodgeItemParser paser = new LodgeItemParser(response);
					// On any failure mItemData keeps its previous value, so a later submit with
					// nothing loaded retries the load.
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null && paser.getResponse().mBody.data != null) {
						mItemData = paser.getResponse().mBody.data;
						showItem();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
						Toast.makeText(SuggestActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SuggestActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SuggestActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
