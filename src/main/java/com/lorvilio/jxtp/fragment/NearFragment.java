/*
 * Shows a paged, pull-to-refresh list of goods fetched with a cached location and opens the goods
 * detail screen for a tapped row. loadData sends the two parts of the stored location string
 * together with a page number to the server and adds the returned goods to mListData, the list the
 * adapter shows. The first load happens only when a view is created with no data held, and every
 * onResume redraws the existing rows through refreshGoods without fetching again.
 */
package com.lorvilio.jxtp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.GoodsDetailActivity;
import com.lorvilio.jxtp.MainActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.adapter.GoodsListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.parser.GoodsListParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView mListView;
    private GoodsListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it outlives the view, so rebuilding the view does not
     * refetch.
     */
    private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();
    private final int mPageSize = 20;
    /**
     * Gives both the load-more preference and the cached location used in each request.
     */
    private SharedPreferencesUtil mSharedPrefUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefUtil = new SharedPreferencesUtil(getActivity());

        // Built in onCreate, before any view exists, so refreshGoods can check it for null.
        mAdapter = new GoodsListAdapter(getActivity(), mListData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_near, container, false);

        // View title
        ImageView ivLeftMenu = (ImageView) v.findViewById(R.id.ivLeft_common_title_layout);
        ivLeftMenu.setImageResource(R.drawable.menu_left_icon);
        ivLeftMenu.setOnClickListener((MainActivity) getActivity());
        TextView tvTitle = (TextView) v.findViewById(R.id.tvCenter_common_title_layout);
        tvTitle.setText(R.string.main_tab03);

        // ListView
        mListView = (XListView) v.findViewById(R.id.listView_fragment_near);
        // empty view
        mListView.setEmptyView(v.findViewById(R.id.list_empty_view));
        mListView.setLoadMoreType(mSharedPrefUtil.getLoadMore());
        mListView.setOnItemClickListener(this);
        // refresh footer bar
        mListView.setXListViewListener(this);
        // bind data
        mListView.setAdapter(mAdapter);

        // Only the first view creation loads; later ones reuse the rows already held.
        if (mListData.isEmpty()) {
            loadData(true);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshGoods();
    }

    /**
     * Redraws the current rows without a request; before onCreate has built the adapter it does
     * nothing.
     */
    public void refreshGoods() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // Indexes mListData by the row id and passes that item's nID to the detail screen.
        intent.putExtra("id", mListData.get((int) id).nID);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh(XListView view) {
        loadData(true);
    }

    @Override
    public void onLoadMore(XListView view) {
        loadData(false);
    }

    private void loadData(final boolean isRefresh) {
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(getActivity());
        final GoodsListParser.MyRequestBody body = new GoodsListParser.MyRequestBody();
        // Derived from the refresh flag and the rows already held, so load-more asks for the page
        // after the current data.
        int pageNo = App.calculatePageNo(isRefresh, mListData.size(), mPageSize);
        // 设置经纬度
        String location = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Location_Data);
        String[] latLng = null;
        // With no cached location both coordinates are sent as "0".
        if (TextUtils.isEmpty(location)) {
            latLng = new String[] { "0", "0" };
        } else {
            // A cached value must contain a ';' separator; without one the split yields a single
            // element and reading the second part throws.
            latLng = location.split(";");
        }
        body.setParameter(latLng[0], latLng[1], pageNo, mPageSize);
        request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                // Stopped on every reply, success or failure, so a failed request does not leave a
                // loading indicator running.
                mListView.stopLoadMore();
                mListView.stopRefresh();

                if (response != null) {
                    GoodsListParser paser = new GoodsListParser(response);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && paser.getResponse().mBody.list != null) {
                        // Clearing waits for a valid page, so a failed refresh keeps the old rows.
                        if (isRefresh) {
                            mListData.clear();
                        }
                        mListData.addAll(paser.getResponse().mBody.list);
                        // Load-more stays on while fewer rows are held than the server's count;
                        // for example 40 held of 45 keeps it on.
                        if (mListData.size() < paser.getResponse().mBody.count) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server's description is shown when present, otherwise a fixed
                        // failure message.
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(getActivity(), paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
