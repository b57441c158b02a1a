/*
 * Shows the user's followed goods and shops as two paged lists with pull-to-refresh, behind a pair
 * of radio buttons, loading each list from the server in pages of 20. The radio group flips a
 * ViewSwitcher between the lists and fetches a list the first time its tab is shown while still
 * empty. The XListView refresh and load-more callbacks route by view id to loadGoods or loadShop.
 * Both loaders work the same way: build a paged request, and when the reply arrives, stop the
 * list's loading indicators, replace or append the rows, put the server's total in the tab label,
 * and keep load-more on only while fewer rows are held than that total. Tapping an item opens the
 * goods or shop detail screen for that item.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注列表页面
 *
 */
public class CollectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Tab buttons whose labels are rewritten with the server's total count after each successful
     * load.
     */
    private RadioButton mRBtnGoods;
    private RadioButton mRBtnShop;
    private ViewSwitcher mViewSwitcher;
    private XListView mListViewGoods;
    private XListView mListViewShop;
    private GoodsListAdapter mGoodsAdapter;
    private ShopListAdapter mShopListAdapter;
    /**
     * Backing lists handed to the adapters in onCreate; the loaders change these same lists in
     * place and then call notifyDataSetChanged so the adapters pick up the change.
     */
    private List<GoodsInfo> mListDataGoodsInfo = new ArrayList<GoodsInfo>();
    private List<ShopInfo> mListDataShopInfo = new ArrayList<ShopInfo>();
    /**
     * Sent with every request, and used together with the current list size to work out which page
     * to ask for next.
     */
    private final int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        // Must run before setAdapter below, because it is what assigns mListViewGoods and
        // mListViewShop; without it those fields are still null.
        initView();
        mGoodsAdapter = new GoodsListAdapter(this, mListDataGoodsInfo);
        mShopListAdapter = new ShopListAdapter(this, mListDataShopInfo);

        mListViewGoods.setAdapter(mGoodsAdapter);
        mListViewShop.setAdapter(mShopListAdapter);

        // Only the goods list is fetched at start; the shop list waits until its tab is first
        // selected.
        loadGoods(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws both lists from the rows already held, without asking the server again.
        mGoodsAdapter.notifyDataSetChanged();
        mShopListAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        setDefaultLeftMenuClickListener();
        setTitle("我的关注");

        RadioGroup rGroup = (RadioGroup) findViewById(R.id.rGroup_activity_collect);
        rGroup.setOnCheckedChangeListener(this);
        mRBtnGoods = (RadioButton) findViewById(R.id.rBtnGoods_activity_collect);
        mRBtnShop = (RadioButton) findViewById(R.id.rBtnShop_activity_collect);

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher_activity_collect);
        mListViewGoods = (XListView) findViewById(R.id.listViewGoods_activity_collect);
        mListViewShop = (XListView) findViewById(R.id.listViewShop_activity_collect);

        // One load-more mode is read from preferences and applied to both lists.
        XListView.LoadMore loadMoreType = new SharedPreferencesUtil(CollectActivity.this).getLoadMore();
        mListViewGoods.setEmptyView(findViewById(R.id.listview_empty_layout1));
        mListViewShop.setEmptyView(findViewById(R.id.listview_empty_layout2));
        mListViewGoods.setLoadMoreType(loadMoreType);
        mListViewShop.setLoadMoreType(loadMoreType);
        // Both lists share this activity as their listener, so every callback tells them apart by
        // view id.
        mListViewGoods.setXListViewListener(this);
        mListViewShop.setXListViewListener(this);
        mListViewGoods.setOnItemClickListener(this);
        mListViewShop.setOnItemClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rGroup_activity_collect) {
            if (checkedId == R.id.rBtnGoods_activity_collect) {
                // onCheckedChanged fires only when the selection changes, so showPrevious and
                // showNext alternate and keep the two-child switcher in step with the checked
                // button.
                mViewSwitcher.showPrevious();
                // The list is fetched only while empty, so a tab whose earlier load failed or
                // returned nothing tries again when it is selected.
                if (mListDataGoodsInfo.isEmpty()) {
                    loadGoods(true);
                }
            } else if (checkedId == R.id.rBtnShop_activity_collect) {
                mViewSwitcher.showNext();
                if (mListDataShopInfo.isEmpty()) {
                    loadShop(true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listViewGoods_activity_collect) {
            Intent intent = new Intent(CollectActivity.this, GoodsDetailActivity.class);
            // The row id is used as the index into the data list, so this depends on the adapter's
            // ids being equal to data positions.
            intent.putExtra("id", mListDataGoodsInfo.get((int) id).nID);
            startActivity(intent);
        } else if (parent.getId() == R.id.listViewShop_activity_collect) {
            Intent intent = new Intent(CollectActivity.this, ShopDetailActivity.class);
            intent.putExtra("shopId", mListDataShopInfo.get((int) id).businessId);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore(XListView xListView) {
        if (xListView.getId() == R.id.listViewGoods_activity_collect) {
            loadGoods(false);
        } else if (xListView.getId() == R.id.listViewShop_activity_collect) {
            loadShop(false);
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        if (xListView.getId() == R.id.listViewGoods_activity_collect) {
            loadGoods(true);
        } else if (xListView.getId() == R.id.listViewShop_activity_collect) {
            loadShop(true);
        }
    }

    private void loadShop(final boolean isRefresh) {
        if (isRefresh) {
            // The blocking dialog is shown only for a refresh; load-more relies on the list's own
            // footer. The callback dismisses the dialog in both cases.
            showProgressDialog();
        }
        HttpRequest httpRequest = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        ShopListParser.MyRequestBody body = new ShopListParser.MyRequestBody();
        
        // The page number comes from whether this is a refresh and how many shops are already
        // held, at mPageSize per page.
        int pageNum = App.calculatePageNo(isRefresh, mListDataShopInfo.size(), mPageSize);
        body.setParameter(pageNum, mPageSize);

        httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Indicators are stopped before the reply is checked, so the list never stays
                // stuck in a loading state whatever the outcome.
                dismissProgressDialog();
                mListViewShop.stopLoadMore();
                mListViewShop.stopRefresh();

                if (json != null) {
                    ShopListParser paser = new ShopListParser(json);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && paser.getResponse().mBody.list != null) {
                        // Old rows are cleared only after a successful reply, so a failed refresh
                        // leaves the previous list on screen.
                        if (isRefresh) {
                            mListDataShopInfo.clear();
                        }
                        mListDataShopInfo.addAll(paser.getResponse().mBody.list);
                        mRBtnShop.setText(String.format("商家（%d）",
                                paser.getResponse().mBody.count));
                        // For example, with a server count of 45: after the first page 20 < 45
                        // keeps load-more on, and after the third page 45 < 45 is false, which
                        // turns it off.
                        if (mListDataShopInfo.size() < paser.getResponse().mBody.count) {
                            mListViewShop.setLoadMoreEnable(true);
                        } else {
                            mListViewShop.setLoadMoreEnable(false);
                        }
                        mShopListAdapter.notifyDataSetChanged();
                    } else {
                        // A message from the server is preferred; the generic text is used only
                        // when respDesc is empty.
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc) ) {
                            Toast.makeText(CollectActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CollectActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null json means no usable reply came back at all.
                    Toast.makeText(CollectActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 加载商品数据
     */
    private void loadGoods(final boolean isRefresh) {
        // Same flow as loadShop, but for the goods list, the goods adapter and the goods tab
        // label; a refresh shows the dialog and replaces rows, and load-more appends the next
        // page.
        if (isRefresh) {
            showProgressDialog();
        }
        HttpRequest httpRequest = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        GoodsListParser.MyRequestBody body = new GoodsListParser.MyRequestBody();
        int pageNum = App.calculatePageNo(isRefresh, mListDataGoodsInfo.size(), mPageSize);
        body.setParameter(pageNum, mPageSize);
        httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery,
                new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        dismissProgressDialog();
                        mListViewGoods.stopLoadMore();
                        mListViewGoods.stopRefresh();

                        if (json != null) {
                            GoodsListParser paser = new GoodsListParser(json);
                            if (paser.getResponse().mHeader.isSuccess()
                                    && paser.getResponse().mBody != null
                                    && paser.getResponse().mBody.list != null) {
                                if (isRefresh) {
                                    mListDataGoodsInfo.clear();
                                }
                                mListDataGoodsInfo.addAll(paser.getResponse().mBody.list);
                                mRBtnGoods.setText(String.format("商品（%d）",
                                        paser.getResponse().mBody.count));
                                // Load-more stays on only while fewer goods are held than the
                                // server's total.
                                if (mListDataGoodsInfo.size() < paser.getResponse().mBody.count) {
                                    mListViewGoods.setLoadMoreEnable(true);
                                } else {
                                    mListViewGoods.setLoadMoreEnable(false);
                                }
                                mGoodsAdapter.notifyDataSetChanged();
                            } else {
                                if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                                    Toast.makeText(CollectActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CollectActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(CollectActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

}
