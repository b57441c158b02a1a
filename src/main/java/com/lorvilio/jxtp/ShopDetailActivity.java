/*
 * Shows one shop, identified by the shopId intent extra, together with a paged list of its goods.
 * loadData fetches the shop details; on success, showInfo fills the header views and
 * loadGoodsListData requests goods, with later pages coming through load more. collect toggles
 * whether the logged-in user follows the shop and flips the cached isFocux flag when that
 * succeeds. toMap opens a map at the shop's coordinates. mShopInfo stays null until loadData
 * succeeds: until then toMap does nothing and collect retries loadData instead.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.adapter.GoodsListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.lorvilio.jxtp.parser.CollectParser;
import com.lorvilio.jxtp.parser.GoodsListParser;
import com.lorvilio.jxtp.parser.ShopDetailParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private ImageView mIvImg;
	private TextView mTvName;
	private ImageView mIvCollect;
	private TextView mTvGoodsCount;
	private TextView mTvScore;
	private TextView mTvDesc;
	private TextView mTvAddress;

	private String mShopId;
	private ShopInfo mShopInfo;
	private XListView mListView;
	private GoodsListAdapter mAdapter;
	private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();
	private final int mPageSize = 20;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        // SearchActivity puts a shop's businessId under this key. If the extra is missing this
        // stays null and is still sent in the requests.
        mShopId = getIntent().getStringExtra("shopId");
        
        // Created before initView, which sets it on the list view. It wraps mListData directly, so
        // changing that list and notifying is enough to redraw.
        mAdapter = new GoodsListAdapter(this, mListData);
        
        initView();

        loadData();
    }
    

    @Override
    protected void onResume() {
    	super.onResume();

    	// Redraws the goods rows each time the screen returns to the foreground.
    	mAdapter.notifyDataSetChanged();
    }


	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("商户详情");
		
		mIvImg = (ImageView) findViewById(R.id.ivImg_activity_shop_detail);
		mTvName = (TextView) findViewById(R.id.tvName_activity_shop_detail);
		mIvCollect = (ImageView) findViewById(R.id.ivCollect_activity_shop_detail);
		mTvGoodsCount = (TextView) findViewById(R.id.tvGoodsCount_activity_shop_detail);
		mTvScore = (TextView) findViewById(R.id.tvScore_activity_shop_detail);
		mTvDesc = (TextView) findViewById(R.id.tvDesc_activity_shop_detail);
		mTvAddress = (TextView) findViewById(R.id.tvAddress_activity_shop_detail);

		mListView = (XListView) findViewById(R.id.listview_activity_shop_detail);
		mListView.setEmptyView(findViewById(R.id.list_empty_view));
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        // Pull to refresh is turned off, so goods grow only through load more, although onRefresh
        // is still wired.
        mListView.setRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
        mListView.setAdapter(mAdapter);

        // The follow icon shows only for a logged-in user whose userType is "5". collect repeats
        // this check and also requires a userId.
        if (CommonData.mUserInfo == null || !"5".equals(CommonData.mUserInfo.userType)) {
        	mIvCollect.setVisibility(View.GONE);
        }
	}


	/** 填充数据 */
	private void showInfo() {
		// Does nothing until loadData has stored mShopInfo. businessInfo is rendered as HTML
		// rather than as plain text.
		if (mShopInfo != null) {
			// 图片
			new AQuery(this).id(mIvImg).image(mShopInfo.iconPath, true, true);
			// 商家名
			mTvName.setText(mShopInfo.businessName);
			// 商品数
			mTvGoodsCount.setText("全部宝贝：" + mShopInfo.goodsCount);
			// 评分
			mTvScore.setText("商户评分：" + mShopInfo.reputation);
			// 描述
			mTvDesc.setText(Html.fromHtml(mShopInfo.businessInfo));
			// 地址
			mTvAddress.setText(mShopInfo.address);
			
			// 是否收藏
			if (!"0".equals(mShopInfo.isFocux)) {
				// Any isFocux value other than "0", including null, shows the followed icon.
				mIvCollect.setImageResource(R.drawable.collect_yes_icon);
			} else {
				mIvCollect.setImageResource(R.drawable.collect_no_icon);
			}
		}
	}

	
	/**
	 * 查看地图
	 * 
	 * @param v
	 */
	public void toMap(View v) {
		// Needs loaded details and both coordinates, otherwise a tap does nothing. The location is
		// sent as "latitude,longitude", and the address fills both the name and addr extras.
		if (mShopInfo != null && !TextUtils.isEmpty(mShopInfo.latitude) && !TextUtils.isEmpty(mShopInfo.longitude)) {
			Intent intent = new Intent(this, WebMapActivity.class);
	    	intent.putExtra("location", mShopInfo.latitude + "," + mShopInfo.longitude);
	    	intent.putExtra("name", mShopInfo.address);
	    	intent.putExtra("addr", mShopInfo.address);
	    	startActivity(intent);
		}
	}
	
	
	/** 商家详情 */
	private void loadData() {
		// Dismissed in this callback. loadGoodsListData, which runs next, shows no dialog of its
		// own.
		showProgressDialog();
		
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		ShopDetailParser.MyRequestBody body = new ShopDetailParser.MyRequestBody();
		body.setParameter(mShopId);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				dismissProgressDialog();
				
				if (response != null) {
					ShopDetailParser paser = new ShopDetailParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.data != null) {
						// On failure mShopInfo keeps its earlier value, which is null on the first
						// load, and no goods are requested.
						mShopInfo = paser.getResponse().mBody.data;
						
						// Goods are requested only after the details succeed, with isRefresh
						// false, so the results are appended to mListData.
						showInfo();
						// 加载商品列表
						loadGoodsListData(false);
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(ShopDetailActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopDetailActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(ShopDetailActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * 收藏、取消收藏
	 * 
	 * @param v
	 */
	public void collect(View v) {
		// Users who are not logged in, have no userId, or whose userType is not "5" are ignored
		// without any message.
		if (CommonData.mUserInfo == null || TextUtils.isEmpty(CommonData.mUserInfo.userId)
				|| !"5".equals(CommonData.mUserInfo.userType)) {
			return;
		}
		
		// Without details the current follow state is unknown, so a tap retries loadData instead
		// of sending a follow request.
		if (mShopInfo == null) {
			loadData();
			return;
		}
		showProgressDialog();
		
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		CollectParser.MyRequestBody body = new CollectParser.MyRequestBody();
		// The flag passed is true exactly when isFocux is "0", and the request carries the shop
		// id.
		body.setShopParameter("0".equals(mShopInfo.isFocux), mShopId);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				dismissProgressDialog();
				
				if (response != null) {
					CollectParser paser = new CollectParser(response);
					if (paser.getResponse().mHeader.isSuccess()) {
						// The flag is flipped locally rather than by reloading the details: "0"
						// becomes "1", and any other value becomes "0". Example: isFocux "0", then
						// a successful reply, gives "1", the followed icon and the follow toast.
						mShopInfo.isFocux = "0".equals(mShopInfo.isFocux) ? "1" : "0";
						showInfo();
						
						if ("0".equals(mShopInfo.isFocux)) {
							Toast.makeText(ShopDetailActivity.this, "取消关注商家成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopDetailActivity.this, "关注商家成功", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(ShopDetailActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(ShopDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

    // XListView
	@Override
	public void onRefresh(XListView v) {
		// Refresh is disabled in initView, so the list view does not trigger this. If it ran, a
		// successful reply would replace the goods list.
		loadGoodsListData(true);
	}

	@Override
	public void onLoadMore(XListView v) {
		loadGoodsListData(false);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// The row id, cast to int, is the index into mListData.
		intent.putExtra("id", mListData.get((int)id).nID);
		startActivity(intent);
	}


	/** 商品列表 */
	private void loadGoodsListData(boolean isRefresh) {
		// No progress dialog is shown here, but the callback still calls dismissProgressDialog.
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		GoodsListParser.MyRequestBody body = new GoodsListParser.MyRequestBody();
		int pageNo = App.calculatePageNo(isRefresh, mListData.size(), mPageSize);
		// Goods are selected by mShopId rather than by keywords.
		body.setParameter(mShopId, pageNo, mPageSize);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
    			dismissProgressDialog();

    			// Both loading indicators are stopped on every reply, whether it succeeded or not.
    			mListView.stopLoadMore();
				mListView.stopRefresh();
				
				if (response != null) {
					GoodsListParser paser = new GoodsListParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.list != null) {
						// A refresh replaces the list and otherwise the page is appended. Load
						// more stays on while fewer goods are held than the server's count: for
						// example, 20 of 35 leaves it on and 35 of 35 turns it off.
						if (isRefresh) {
							mListData.clear();
						}
						mListData.addAll(paser.getResponse().mBody.list);
						
						if (mListData.size() < paser.getResponse().mBody.count) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
						mAdapter.notifyDataSetChanged();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
					}
				}
			}
		});
    }

}
