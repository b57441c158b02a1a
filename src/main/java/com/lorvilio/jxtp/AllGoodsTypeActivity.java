/*
 * Fetches the list of goods categories from the server once at creation and shows them in a grid.
 * Tapping a cell opens ShopListActivity for that category. The adapter and the network callback
 * share mListData as one list object, so the callback refills it in place and notifies the adapter
 * instead of replacing it. A failure, including a null result, keeps whatever the grid already
 * shows and only raises a toast.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.adapter.GoodsTypeAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsTypeInfo;
import com.lorvilio.jxtp.parser.GoodsTypeParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllGoodsTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView mGridView;

	/**
	 * Shared with GoodsTypeAdapter by reference, and grid positions index straight into it, so it
	 * must only be changed in place and then followed by notifyDataSetChanged.
	 */
	private List<GoodsTypeInfo> mListData = new ArrayList<GoodsTypeInfo>();

	private GoodsTypeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allgoods_type);
		// initView must run after setContentView, because it and the title helpers in BaseActivity
		// look up views in the inflated layout.
		initView();
		mAdapter = new GoodsTypeAdapter(this, mListData);
		mGridView.setAdapter(mAdapter);
		loadAllType();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("更多");
		
		mGridView = (GridView) findViewById(R.id.gvTypes_activity_allgoods_type);
		mGridView.setOnItemClickListener(this);
		mGridView.setEmptyView(findViewById(R.id.list_empty_view));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShopListActivity.class);
		GoodsTypeInfo typeInfo = mListData.get(position);
		intent.putExtra("title", typeInfo.typeName);
		intent.putExtra("goodsType", typeInfo.nID);
		startActivity(intent);
	}

	private void loadAllType() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GoodsTypeParser.MyRequestBody body = new GoodsTypeParser.MyRequestBody(false);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {
				// A null result covers both a failed request and the AQueryUtil timeout, which
				// reports with null data; either way the user gets the generic failure toast.
				if (data != null) {
					GoodsTypeParser parser = new GoodsTypeParser(data);
					if (parser.getResponse().mHeader.isSuccess() && parser.getResponse().mBody != null
							&& parser.getResponse().mBody.data != null) {
						mListData.clear();
						mListData.addAll(parser.getResponse().mBody.data);
						mAdapter.notifyDataSetChanged();
					} else {
						if (!TextUtils.isEmpty(parser.getResponse().mHeader.respDesc)) {
							Toast.makeText(AllGoodsTypeActivity.this, parser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AllGoodsTypeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(AllGoodsTypeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
