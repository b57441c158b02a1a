/*
 * Shows a titled list of goods drawn by GoodsListAdapter from mListData. The title defaults to
 * "商品列表" unless a "title" extra is present, and a goodsType extra is read only when the "option"
 * extra is 1. onResume notifies the adapter so the list redraws from mListData each time the
 * screen returns.
 */
package com.lorvilio.jxtp;

import android.os.Bundle;
import android.widget.ListView;

import com.lorvilio.jxtp.adapter.GoodsListAdapter;
import com.lorvilio.jxtp.mobile.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity {
	private ListView mListView;
	private GoodsListAdapter mAdapter;
	private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();
	private int mOption;
	private String mGoodsType; // 商品种类
	private String mTitle = "商品列表";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		mAdapter = new GoodsListAdapter(this, mListData);
		mOption = getIntent().getIntExtra("option", 0);
		if (mOption == 1) {
			mGoodsType = getIntent().getStringExtra("goodsType");
		}
		if(getIntent().hasExtra("title"))
			mTitle = getIntent().getStringExtra("title");

		initView();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle(mTitle);

		mListView = (ListView) findViewById(R.id.listView_activity_goods_list);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}
}
