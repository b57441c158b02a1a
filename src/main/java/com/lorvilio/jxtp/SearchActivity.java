/*
 * Searches goods or shops by keyword and shows the results in one XListView, which switches
 * between a goods adapter and a shop adapter. The type picker popup, the keyboard's search action,
 * pull to refresh and load more all lead into searchGoods or searchShop, chosen by searchType.
 * Each search posts a paged JSON request. Its callback replaces or extends that type's list,
 * records the server's total, and keeps load more on while fewer items are held than that total.
 * Each type keeps its own list and total, so switching types keeps both result sets, and tapping a
 * row opens the matching detail screen.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.adapter.GoodsListAdapter;
import com.lorvilio.jxtp.adapter.ShopListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.lorvilio.jxtp.parser.GoodsListParser;
import com.lorvilio.jxtp.parser.ShopListParser;
import com.lorvilio.jxtp.util.ImageUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.view.SearchTypePopupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchTypePopupView.OnSearchTypeChangeListener, TextView.OnEditorActionListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView mTvType;
    private EditText mEtKeywords;

	private SearchTypePopupView mPopview;
	/**
	 * 0 means goods and 1 means shops. onEditorAction, onRefresh and onLoadMore dispatch on it,
	 * and the last two treat any value other than 0 as shops.
	 */
	private int searchType = 0;

	private ShopListAdapter mAdapterShop;
	private GoodsListAdapter mAdapterGoods;
	private List<ShopInfo> mListDataShop = new ArrayList<ShopInfo>();
	private List<GoodsInfo> mListDataGoods = new ArrayList<GoodsInfo>();
	/** The server's totals from each type's last answer, so a switch restores that type's load more. */
	private int mCountShop;
	private int mCountGoods;
	private XListView mListView;
	/**
	 * Sent as the page size of every request for both types, and passed to App.calculatePageNo
	 * along with the number of items already held.
	 */
	private final int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
        
        // The adapters wrap the list fields themselves, so the callbacks only change those lists
        // and then call notifyDataSetChanged. Both adapters must exist before onSearchTypeChange
        // sets one on the list view.
        mAdapterShop = new ShopListAdapter(this, mListDataShop);
        mAdapterGoods = new GoodsListAdapter(this, mListDataGoods);
        // Starts on goods: this sets the goods adapter and, since the goods list is still empty,
        // runs the first search with whatever keywords the field holds.
        onSearchTypeChange(0);
    }


    private void initView() {
    	setDefaultLeftMenuClickListener();
    	setTitle("搜索");

    	mTvType = (TextView) findViewById(R.id.tvType_activity_search);
        mTvType.setOnClickListener(this);

        mEtKeywords = (EditText) findViewById(R.id.etKeywords_activity_search);
        mEtKeywords.setOnEditorActionListener(this);
        mEtKeywords.setHint(ImageUtil.getRichText(this, R.drawable.search_icon2, "%icon  请输入关键词", "%icon"));

        mPopview = new SearchTypePopupView(this);
        mPopview.setOnSearchTypeChangeListener(this);
        
        mListView = (XListView) findViewById(R.id.listview_activity_search);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // The load more style comes from a stored preference and is read once here.
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        // The empty view shows whenever the current adapter has no rows, such as before a reply
        // arrives or when a search finds nothing.
        mListView.setEmptyView(findViewById(R.id.list_empty_view));
	}


    @Override
	protected void onResume() {
		super.onResume();

		// Only the goods adapter is told to redraw on resume; the shop rows are left as they were.
		mAdapterGoods.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvType_activity_search) {
			mPopview.showAsDropDown(v);
		}
	}

	
	// from popview
	@Override
	public void onSearchTypeChange(int type) {
		if (type == 0) {
			mTvType.setText("商品");
			searchType = 0;
			mListView.setAdapter(mAdapterGoods);
			// onItemClick reads this tag, not searchType, to decide which list and which detail
			// screen a tapped row belongs to.
			mListView.setTag("0");
			// A search runs only when that type has no results yet. Switching back shows the
			// earlier results even if the keywords have since changed, with their own load more.
			if (mListDataGoods.isEmpty()) {
				searchGoods(true);
			} else {
				// Example: 40 goods held against a total of 45 leaves load more on, while 45 of 45
				// turns it off.
				mListView.setLoadMoreEnable(mListDataGoods.size() < mCountGoods);
			}
		} else {
			mTvType.setText("商家");
			searchType = 1;
			mListView.setAdapter(mAdapterShop);
			mListView.setTag("1");
			if (mListDataShop.isEmpty()) {
				searchShop(true);
			} else {
				mListView.setLoadMoreEnable(mListDataShop.size() < mCountShop);
			}
		}
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action of the keyword field starts a search, and it always runs as a
		// refresh, so the current type's list is replaced.
		if (v.getId() == R.id.etKeywords_activity_search && actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (searchType == 0) {
				searchGoods(true);
			} else if (searchType == 1) {
				searchShop(true);
			}
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}


	@Override
	public void onRefresh(XListView v) {
		if (searchType == 0) {
			searchGoods(true);
		} else {
			searchShop(true);
		}
	}


	@Override
	public void onLoadMore(XListView v) {
		if (searchType == 0) {
			searchGoods(false);
		} else {
			searchShop(false);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag set in onSearchTypeChange picks the list. The row id, cast to int, is the index
		// into that list, and the matching id goes out as the intent extra.
		if ("0".equals(parent.getTag().toString())) {
			// 商品
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("id", mListDataGoods.get((int)id).nID);
			startActivity(intent);
		} else {
			// 商家
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("shopId", mListDataShop.get((int)id).businessId);
			startActivity(intent);
		}
	}


	/** 商家列表 */
	private void searchShop(boolean isRefresh) {
    	// Only a refresh shows the blocking dialog; load more shows none.
    	if (isRefresh) {
			showProgressDialog(null, "搜索中...");
		}

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		ShopListParser.MyRequestBody body = new ShopListParser.MyRequestBody();
		// Keywords are trimmed and sent even when empty, since nothing here stops a blank search.
		String keywords = mEtKeywords.getText().toString().trim();
		// The page requested depends on whether this is a refresh and on how many shops are
		// already held.
		int pageNo = App.calculatePageNo(isRefresh, mListDataShop.size(), mPageSize);
		body.setParameter(keywords, pageNo, mPageSize);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
    			// On every reply, whether it succeeded or not, the dialog is dismissed and both
    			// list indicators are stopped, whichever of them started the request.
    			dismissProgressDialog();

    			mListView.stopLoadMore();
				mListView.stopRefresh();
				
				if (response != null) {
					ShopListParser paser = new ShopListParser(response);
					// Results are applied only when the header reports success and the body
					// carries a list. Otherwise the held list stays as it was, and a toast shows
					// the server's message or a generic failure.
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.list != null) {
						// A refresh replaces the list and load more appends the new page to it.
						// isRefresh is the value captured when the request was sent.
						if (isRefresh) {
							mListDataShop.clear();
						}
						mListDataShop.addAll(paser.getResponse().mBody.list);
						// Kept so that onSearchTypeChange can restore this type's load more state
						// without asking the server again.
						mCountShop = paser.getResponse().mBody.count;
						
						// Example: with a count of 30, a first page of 20 leaves load more on, and
						// a second page of 10 brings 30 held and turns it off.
						if (mListDataShop.size() < paser.getResponse().mBody.count) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
						mAdapterShop.notifyDataSetChanged();
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(SearchActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }


	/** 商品列表 */
	private void searchGoods(boolean isRefresh) {
    	if (isRefresh) {
			showProgressDialog(null, "搜索中...");
		}

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		GoodsListParser.MyRequestBody body = new GoodsListParser.MyRequestBody();
		// Follows the same flow as searchShop, but for goods. The keywords are read as the request
		// is built, so later edits do not affect this reply.
		String keywords = mEtKeywords.getText().toString().trim();
		int pageNo = App.calculatePageNo(isRefresh, mListDataGoods.size(), mPageSize);
		// This body takes the page first and the keywords last, unlike the shop body, which takes
		// the keywords first.
		body.setParameter(pageNo, mPageSize, keywords);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
    			dismissProgressDialog();

    			mListView.stopLoadMore();
				mListView.stopRefresh();
				
				// The reply updates the goods list and its adapter no matter which type is on
				// screen when it arrives.
				if (response != null) {
					GoodsListParser paser = new GoodsListParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.list != null) {
						if (isRefresh) {
							mListDataGoods.clear();
						}
						mListDataGoods.addAll(paser.getResponse().mBody.list);
						mCountGoods = paser.getResponse().mBody.count;
						
						if (mListDataGoods.size() < paser.getResponse().mBody.count) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
						mAdapterGoods.notifyDataSetChanged();
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(SearchActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

}
