/*
 * Builds the home screen: a rotating ad banner, up to five goods category shortcuts, a grid of
 * recommended shops and a paged goods list, each opening a detail, list, search or web screen when
 * tapped. On each resume, every section whose network load has not yet succeeded is first filled
 * from a cached JSON response in shared preferences and then requested again from the server. A
 * successful response replaces that section's list, sets its success flag and is written back as
 * the new cache. The four requests run independently, so their callbacks can arrive in any order.
 * The lists, adapters and flags live on the fragment rather than the view, so a recreated view
 * shows what was already loaded.
 */
package com.lorvilio.jxtp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.AllGoodsTypeActivity;
import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.GoodsDetailActivity;
import com.lorvilio.jxtp.MainActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.SearchActivity;
import com.lorvilio.jxtp.ShopDetailActivity;
import com.lorvilio.jxtp.ShopListActivity;
import com.lorvilio.jxtp.WebViewActivity;
import com.lorvilio.jxtp.adapter.FocusAdvAdapter;
import com.lorvilio.jxtp.adapter.GoodsListAdapter;
import com.lorvilio.jxtp.adapter.RecommendShopsAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.AdvInfo;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.GoodsTypeInfo;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.lorvilio.jxtp.parser.GetAdInfoParser;
import com.lorvilio.jxtp.parser.GoodsListParser;
import com.lorvilio.jxtp.parser.GoodsTypeParser;
import com.lorvilio.jxtp.parser.ShopListParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.ShowFocusAdvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTvRightMenu;

	private ViewPager mAdViewPager;
	private RadioGroup mAdPointGroup;
	private GridView mGridViewShops;
	private XListView mListView;

	/**
	 * Five category slots are found by id in initView. showGoodsType relies on this length both to
	 * cap how many categories are shown and to pick the slot that becomes the "more" entry.
	 */
	private View[] mViewsGoodsType = new View[5];

	private ShowFocusAdvUtil mShowFocusAdvUtil;

	private RecommendShopsAdapter mShopAdapter;
	private GoodsListAdapter mGoodsAdapter;

	/**
	 * These lists are created once with the fragment and only ever updated with clear and addAll.
	 * The adapters built in onCreate and the click handlers that index into the lists therefore
	 * work on the same instances.
	 */
	private List<AdvInfo> mListAdvData = new ArrayList<AdvInfo>();
	private List<ShopInfo> mListShopInfo = new ArrayList<ShopInfo>();
	private List<GoodsInfo> mListGoodsInfo = new ArrayList<GoodsInfo>();
	private List<GoodsTypeInfo> mListGoodsType = new ArrayList<GoodsTypeInfo>();

	private int mScreenWidth;

	private AQuery mAQuery;
	private SharedPreferencesUtil mSharedPrefUtil;

	/**
	 * Each flag turns true only in the success branch of its network callback, and after that
	 * onResume stops reloading that section. For goods it is set only by a first-page (refresh)
	 * load.
	 */
	private boolean mLoadAdvSuccess;
	private boolean mLoadShopSuccess;
	private boolean mLoadGoodsTypeSuccess;
	private boolean mLoadGoodsSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The width is read here, before onCreateView, because setFocusAdvHeight in initView sizes
		// the banner from it.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mShopAdapter = new RecommendShopsAdapter(getActivity(), mListShopInfo);
		mGoodsAdapter = new GoodsListAdapter(getActivity(), mListGoodsInfo);
		mSharedPrefUtil = new SharedPreferencesUtil(getActivity());
		mAQuery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		initView(v);
		showGoodsType();
		// showGoodsType runs before any data arrives. On a first view the list is empty and it
		// just hides all five slots, but on a recreated view it refills them from categories
		// already loaded.
		mGridViewShops.setAdapter(mShopAdapter);
		mListView.setAdapter(mGoodsAdapter);
		mShowFocusAdvUtil.setOnItemClickListener(new FocusAdvAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes mListAdvData directly. Datatype "0" opens goods detail, "1"
				// opens shop detail, "2" opens a web page with option 3, and any other value does
				// nothing.
				AdvInfo advInfo = mListAdvData.get(position);
				if ("0".equals(advInfo.datatype)) {//商品
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("id", advInfo.dataId);
					startActivity(intent);
				} else if ("1".equals(advInfo.datatype)) {//商店
					Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("shopId", advInfo.dataId);
					startActivity(intent);
				} else if ("2".equals(advInfo.datatype)) {//h5
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("option", 3);
					intent.putExtra("newsId", advInfo.dataId);
					getActivity().startActivity(intent);
				}
			}
		});

		// On a recreated view the new pager starts empty, so ads kept from an earlier load are
		// shown at once instead of waiting for onResume.
		if (mListAdvData != null && !mListAdvData.isEmpty()) {
			mShowFocusAdvUtil.showAdvData(mListAdvData);
		}

		return v;

	}

	@Override
	public void onDestroyView() {
		// The next view gets its own ad pager and timer, so this one's timer stops with its view.
		mShowFocusAdvUtil.cancelTimer();
		super.onDestroyView();
	}

	private void initView(View v) {
		ImageView ivLeftMenu = (ImageView) v.findViewById(R.id.ivLeft_common_title_layout);
		ivLeftMenu.setImageResource(R.drawable.menu_left_icon);
		// Both title buttons send their clicks to the host activity, so the cast requires the
		// fragment to be attached to MainActivity.
		ivLeftMenu.setOnClickListener((MainActivity) getActivity());

		ImageView ivTitleImg = (ImageView) v.findViewById(R.id.ivCenter_common_title_layout);
		ivTitleImg.setImageResource(R.drawable.title_img);

		mTvRightMenu = (TextView) v.findViewById(R.id.tvRight_common_title_layout);
		// The right-hand text depends only on whether CommonData.mUserInfo is set when the view is
		// built; setRightMenu changes it later.
		mTvRightMenu.setText(CommonData.mUserInfo == null ? "登录" : "退出");
		mTvRightMenu.setOnClickListener((MainActivity) getActivity());

		v.findViewById(R.id.tvSearch_fragment_home).setOnClickListener(this);

		// 焦点广告
		setFocusAdvHeight(v.findViewById(R.id.rlAdvArea_fragment_home));
		mAdViewPager = (ViewPager) v.findViewById(R.id.viewPager_fragment_home);
		mAdPointGroup = (RadioGroup) v.findViewById(R.id.rGroup_fragment_home);
		// A new banner helper is bound to this view's pager and dot group each time the view is
		// created, which is why onDestroyView cancels the timer of the one in use.
		mShowFocusAdvUtil = new ShowFocusAdvUtil(getActivity(), mAdViewPager, mAdPointGroup);

		// 商品分类
		mViewsGoodsType[0] = v.findViewById(R.id.flGoodsType01_fragment_home);
		// Each slot keeps its space but stays hidden until showGoodsType has a category for it.
		mViewsGoodsType[0].setVisibility(View.INVISIBLE);
		mViewsGoodsType[1] = v.findViewById(R.id.flGoodsType02_fragment_home);
		mViewsGoodsType[1].setVisibility(View.INVISIBLE);
		mViewsGoodsType[2] = v.findViewById(R.id.flGoodsType03_fragment_home);
		mViewsGoodsType[2].setVisibility(View.INVISIBLE);
		mViewsGoodsType[3] = v.findViewById(R.id.flGoodsType04_fragment_home);
		mViewsGoodsType[3].setVisibility(View.INVISIBLE);
		mViewsGoodsType[4] = v.findViewById(R.id.flGoodsType05_fragment_home);
		mViewsGoodsType[4].setVisibility(View.INVISIBLE);

		// 推荐商家
		mGridViewShops = (GridView) v.findViewById(R.id.gvShops_fragment_home);
		mGridViewShops.setOnItemClickListener(this);

		// ListView
		mListView = (XListView) v.findViewById(R.id.lvGoods_fragment_home);
		// Pull-to-refresh is off, so more pages arrive only through onLoadMore. The load-more
		// style comes from a saved preference.
		mListView.setRefreshEnable(false);
		mListView.setLoadMoreType(mSharedPrefUtil.getLoadMore());
		mListView.setXListViewListener(mIXListViewListener);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(v.findViewById(R.id.list_empty_view));
	}

	/**
	 * Redraws the goods list from mListGoodsInfo without sending a request. The null check covers
	 * calls made before onCreate has built the adapter.
	 */
	public void refreshGoods() {
		if (mGoodsAdapter != null)
			mGoodsAdapter.notifyDataSetChanged();
	}

	/**
	 * This only works after initView has run, since mTvRightMenu is assigned there.
	 */
	public void setRightMenu(String text) {
		mTvRightMenu.setText(text);
	}

	private void setFocusAdvHeight(View v) {
		// The cast requires the banner area's parent to be a LinearLayout. The height is half the
		// screen width, so a 1080-pixel-wide screen gives a 540-pixel banner, and a new params
		// object is made only when none is set.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (params == null)
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mScreenWidth / 2);
		else
			params.height = mScreenWidth / 2;
		v.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSearch_fragment_home) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cache first, then network: the cached copy fills the section while the request is
		// pending, and a successful response overwrites it. A failed request leaves the flag
		// false, so the next resume tries again.
		if (!mLoadAdvSuccess) {
			showCacheAdvData();
			loadAdvData();
		}
		if (!mLoadGoodsTypeSuccess) {
			showCacheGoodsTypeData();
			loadGoodsTypeData();
		}
		if (!mLoadShopSuccess) {
			showCacheShopData();
			loadShops();
		}

		if (!mLoadGoodsSuccess) {
			showCacheGoodsData();
			loadGoodsData(true);
		} else {
			// Goods that are already loaded are redrawn, not fetched again, which keeps any pages
			// added through load more.
			refreshGoods();
		}

	}

	// 缓存数据:广告列表
	private void showCacheAdvData() {
		String cacheAdvData = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Home_Adv);
		// A missing or empty cache, or a cached response that does not parse as success with data,
		// leaves the current list and banner unchanged.
		if (!TextUtils.isEmpty(cacheAdvData)) {
			GetAdInfoParser paser = new GetAdInfoParser(cacheAdvData);
			if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
					&& paser.getResponse().mBody.data != null) {
				mListAdvData.clear();
				mListAdvData.addAll(paser.getResponse().mBody.data);
				mShowFocusAdvUtil.showAdvData(mListAdvData);
			}
		}
	}

	// 加载网络数据:广告列表
	private void loadAdvData() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(getActivity());
		GetAdInfoParser.MyRequestBody body = new GetAdInfoParser.MyRequestBody();
		body.setParameter("1");
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null) {
					GetAdInfoParser paser = new GetAdInfoParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.data != null) {
						// The list is replaced before the cache is written. The cache stores the
						// whole raw response so that showCacheAdvData can read it with the same
						// parser.
						mListAdvData.clear();
						mListAdvData.addAll(paser.getResponse().mBody.data);
						mLoadAdvSuccess = true;
						mSharedPrefUtil.cacheData(SharedPreferencesUtil.Key.Home_Adv, response.toString());
						mShowFocusAdvUtil.showAdvData(mListAdvData);
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
					}
				}
			}
		});
	}

	// 缓存数据：商品分类列表
	private void showCacheGoodsTypeData() {
		String cacheTypeData = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Home_Goods_Type);
		if (!TextUtils.isEmpty(cacheTypeData)) {
			GoodsTypeParser paser = new GoodsTypeParser(cacheTypeData);
			if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
					&& paser.getResponse().mBody.data != null) {
				mListGoodsType.clear();
				mListGoodsType.addAll(paser.getResponse().mBody.data);
				showGoodsType();
			}
		}
	}

	// 加载网络数据:商品分类列表
	private void loadGoodsTypeData() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(getActivity());
		GoodsTypeParser.MyRequestBody body = new GoodsTypeParser.MyRequestBody(true);
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null) {
					GoodsTypeParser paser = new GoodsTypeParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.data != null) {
						mListGoodsType.clear();
						mListGoodsType.addAll(paser.getResponse().mBody.data);
						mLoadGoodsTypeSuccess = true;
						mSharedPrefUtil.cacheData(SharedPreferencesUtil.Key.Home_Goods_Type, response.toString());
						showGoodsType();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
					}
				}
			}
		});
	}

	// 显示商品分类
	private void showGoodsType() {
		for (View view : mViewsGoodsType) {
			view.setVisibility(View.INVISIBLE);
		}
		// The loop stops at whichever count is smaller. With 3 categories, slots 0 to 2 show them
		// and slots 3 and 4 stay hidden. With exactly 5, all five slots show categories. With 7,
		// slots 0 to 3 show the first four and slot 4 becomes "more", so categories 4 to 6 are
		// reached only through AllGoodsTypeActivity.
		for (int i = 0; i < mListGoodsType.size() && i < mViewsGoodsType.length; i++) {
			ImageView ivImg = (ImageView) mViewsGoodsType[i].findViewById(R.id.ivImg_goods_type_item_layout);
			TextView tvName = (TextView) mViewsGoodsType[i].findViewById(R.id.tvName_goods_type_item_layout);
			if (i == mViewsGoodsType.length - 1 && mListGoodsType.size() > mViewsGoodsType.length) {
				// 最后显示为“更多”
				ivImg.setImageResource(R.drawable.good_type_more);
				tvName.setText("更多");
			} else {
				GoodsTypeInfo typeInfo = mListGoodsType.get(i);
				mAQuery.id(ivImg).image(typeInfo.ico, true, true);
				tvName.setText(typeInfo.typeName);
			}
			mViewsGoodsType[i].setVisibility(View.VISIBLE);
			// The slot index is stored as the tag and parsed back on click. The click repeats the
			// "more" test against the list size at click time, which can differ from when the slot
			// was drawn if the categories were reloaded since.
			mViewsGoodsType[i].setTag(i);
			mViewsGoodsType[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					if (index == mViewsGoodsType.length - 1 && mListGoodsType.size() > mViewsGoodsType.length) {
						Intent intent = new Intent(getActivity(), AllGoodsTypeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), ShopListActivity.class);
						GoodsTypeInfo typeInfo = mListGoodsType.get(index);
						intent.putExtra("title", typeInfo.typeName);
						intent.putExtra("goodsType", typeInfo.nID);
						startActivity(intent);
					}
				}
			});
		}
	}

	// 缓存数据： 店铺列表
	private void showCacheShopData() {
		String cacheShopData = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Home_Shop_List);
		if (!TextUtils.isEmpty(cacheShopData)) {
			ShopListParser paser = new ShopListParser(cacheShopData);
			if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
					&& paser.getResponse().mBody.list != null) {
				mListShopInfo.clear();
				mListShopInfo.addAll(paser.getResponse().mBody.list);
				mShopAdapter.notifyDataSetChanged();
			}
		}
	}

	// 加载网络数据: 店铺列表
	private void loadShops() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(getActivity());
		ShopListParser.MyRequestBody body = new ShopListParser.MyRequestBody();
		String[] latLng;
		String location = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Location_Data);
		if (TextUtils.isEmpty(location)) {
			latLng = new String[] { "0", "0" };
		} else {
			latLng = location.split(";");
		}
		// The location is stored as two parts joined by ';', and with none cached both parts are
		// "0". The value must contain a ';' or latLng[1] is out of range. This request passes the
		// parts as (latLng[1], latLng[0]), the reverse of the goods request.
		body.setParameter(latLng[1], latLng[0]);
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null) {
					ShopListParser paser = new ShopListParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.list != null) {
						mListShopInfo.clear();
						mListShopInfo.addAll(paser.getResponse().mBody.list);
						mLoadShopSuccess = true;
						mSharedPrefUtil.cacheData(SharedPreferencesUtil.Key.Home_Shop_List, response.toString());
						mShopAdapter.notifyDataSetChanged();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
					}
				}
			}
		});
	}

	// 缓存数据：商品列表
	private void showCacheGoodsData() {
		String cacheGoodsData = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Home_Goods_List);
		if (!TextUtils.isEmpty(cacheGoodsData)) {
			GoodsListParser paser = new GoodsListParser(cacheGoodsData);
			if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
					&& paser.getResponse().mBody.list != null) {
				mListGoodsInfo.clear();
				mListGoodsInfo.addAll(paser.getResponse().mBody.list);
				mGoodsAdapter.notifyDataSetChanged();
			}
		}
	}

	// 加载网络数据：商品列表
	private void loadGoodsData(final boolean isRefresh) {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(getActivity());
		GoodsListParser.MyRequestBody body = new GoodsListParser.MyRequestBody();
		// Pages hold 5 items. App.calculatePageNo derives the page number from whether this is a
		// refresh and how many goods the list already holds.
		int pageSize = 5;
		int pageNo = App.calculatePageNo(isRefresh, mListGoodsInfo.size(), pageSize);
		String[] latLng;
		String location = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Location_Data);
		if (TextUtils.isEmpty(location)) {
			latLng = new String[] { "0", "0" };
		} else {
			latLng = location.split(";");
		}
		body.setParameter(pageNo, pageSize, latLng[0], latLng[1]);
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				// The load-more footer is stopped before anything else, so it ends even when the
				// response is null or unsuccessful.
				mListView.stopLoadMore();
				if (response != null) {
					GoodsListParser paser = new GoodsListParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.list != null) {
						// A refresh clears the list and is the only load that caches the response
						// or sets mLoadGoodsSuccess, so the cache holds just the first page. A
						// load-more appends to what is already shown.
						if (isRefresh) {
							mListGoodsInfo.clear();
							mLoadGoodsSuccess = true;
							mSharedPrefUtil.cacheData(SharedPreferencesUtil.Key.Home_Goods_List,
									response.toString());
						}
						mListGoodsInfo.addAll(paser.getResponse().mBody.list);
						// Load more stays enabled while the list holds fewer items than the
						// server's count. With a count of 12, the list grows to 5, 10 and then 12,
						// and load more turns off after the third page.
						mListView.setLoadMoreEnable(mListGoodsInfo.size() < paser.getResponse().mBody.count);
						mGoodsAdapter.notifyDataSetChanged();
					} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
						// Among the four sections, only the goods request shows the server's
						// description to the user.
						Toast.makeText(getActivity(), paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.lvGoods_fragment_home) {// 商品
			Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
			// Goods rows are looked up by the row id cast to int, while shop cells below are
			// looked up by position.
			intent.putExtra("id", mListGoodsInfo.get((int) id).nID);
			getActivity().startActivity(intent);
		} else if (parent.getId() == R.id.gvShops_fragment_home) {
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			intent.putExtra("shopId", mListShopInfo.get(position).businessId);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Only load more has an effect here, because pull-to-refresh is switched off in initView.
	 */
	private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView v) {
		}

		@Override
		public void onLoadMore(XListView v) {
			// Passing false makes the next page append to the list instead of replacing it.
			loadGoodsData(false);
		}
	};
}
