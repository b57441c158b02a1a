/*
 * Shows a paged list of shops for the goods type passed in the launching Intent and opens a shop's
 * detail screen when a row is tapped. onCreate builds the adapter over mListData, then initView
 * wires the XListView, and loadData(true) fetches the first page. Pull-to-refresh calls
 * loadData(true), which replaces the list, and load-more calls loadData(false), which appends to
 * it. Each server reply is parsed by ShopListParser, and its total count decides whether further
 * pages can still be requested.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.adapter.ShopListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.lorvilio.jxtp.parser.ShopListParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商户列表
 * 
 */
public class ShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Holds every shop loaded so far; it is the list given to the adapter, onItemClick looks rows
	 * up in it, and its size feeds the page-number calculation.
	 */
	private List<ShopInfo> mListData = new ArrayList<ShopInfo>();
	private ShopListAdapter mAdapter;

	private XListView mListView;

	private final int mPageSize = 20;// 每一页数据的条数

	/**
	 * Read once from the "goodsType" Intent extra and sent unchanged with every page request, so
	 * refresh and load-more always query the same category.
	 */
	private String mGoodsType;// 商品的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		mAdapter = new ShopListAdapter(this, mListData);
		mGoodsType = getIntent().getStringExtra("goodsType");
		initView();
		loadData(true);
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle(getIntent().getStringExtra("title"));
		mListView = (XListView) findViewById(R.id.listView_activity_shop_list);
		mListView.setEmptyView(findViewById(R.id.list_empty_view));
		mListView.setLoadMoreType(new SharedPreferencesUtil(ShopListActivity.this).getLoadMore());
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh(XListView v) {
		loadData(true);
	}

	@Override
	public void onLoadMore(XListView v) {
		loadData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
		// The row id, not the position, is used as the index into mListData, so the adapter's ids
		// must equal list indices for the right shop to open.
		intent.putExtra("shopId", mListData.get((int) id).businessId);
		startActivity(intent);
	}

	/**
	 * isRefresh selects between reloading from the first page and appending the next page; only a
	 * refresh shows the blocking progress dialog.
	 */
	private void loadData(final boolean isRefresh) {
		if (isRefresh) {
			showProgressDialog(null, "搜索中...");
		}
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		ShopListParser.MyRequestBody body = new ShopListParser.MyRequestBody();
		// The page number comes from the refresh flag, the number of shops already held and the
		// page size, which keeps load-more in step with what is in mListData.
		int pageNo = App.calculatePageNo(isRefresh, mListData.size(), mPageSize);
		body.setParameter(pageNo, mPageSize, mGoodsType);
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				dismissProgressDialog();
				// Both indicators are stopped whichever load started the request, so neither
				// spinner is left running after a reply or a failure.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				if (response != null) {
					ShopListParser paser = new ShopListParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null && paser.getResponse().mBody.list != null) {
						// Cleared only after a successful reply, so a failed refresh keeps the old
						// rows on screen.
						if (isRefresh) {
							mListData.clear();
						}
						mListData.addAll(paser.getResponse().mBody.list);
						// Load-more stays on while fewer shops are held than the server's total,
						// e.g. count 45 with pages of 20 gives 20 and 40 (enabled) and then 45
						// (disabled).
						if (mListData.size() < paser.getResponse().mBody.count) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
						mAdapter.notifyDataSetChanged();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
						Toast.makeText(ShopListActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShopListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShopListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
