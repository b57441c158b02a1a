/*
 * Shows a paged, pull-to-refresh list of news items and opens a web view screen for the tapped
 * item. initView sets up the title and the list and starts the first load only when no data is
 * held yet. Refresh and load-more both go through loadData, which adds the server's page to
 * mListData, marks the first entry with showType 1 and then has the adapter redraw.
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
import com.lorvilio.jxtp.MainActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.WebViewActivity;
import com.lorvilio.jxtp.adapter.NewsAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.NewsInfo;
import com.lorvilio.jxtp.parser.NewsInfoParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private XListView mListView;
    private NewsAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it survives view rebuilds, which is why initView loads
     * only when it is empty.
     */
    private List<NewsInfo> mListData = new ArrayList<NewsInfo>();
    /**
     * Sent with every request and used in the page-number calculation.
     */
    private final int mPageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view so initView can attach it and loadData can notify it.
        mAdapter = new NewsAdapter(getActivity(), mListData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);

        initView(v);

        return v;
    }

    private void initView(View v) {
        // View title
        ImageView ivLeftMenu = (ImageView) v.findViewById(R.id.ivLeft_common_title_layout);
        ivLeftMenu.setImageResource(R.drawable.menu_left_icon);
        // The host activity must be a MainActivity, which handles the left menu icon; with any
        // other host this cast throws.
        ivLeftMenu.setOnClickListener((MainActivity) getActivity());
        TextView tvTitle = (TextView) v.findViewById(R.id.tvCenter_common_title_layout);
        tvTitle.setText(R.string.main_tab05);

        // ListView
        mListView = (XListView) v.findViewById(R.id.listView_fragment_news_list);
        // empty view
        mListView.setEmptyView(v.findViewById(R.id.list_empty_view));
        mListView.setLoadMoreType(new SharedPreferencesUtil(getActivity()).getLoadMore());
        mListView.setOnItemClickListener(this);
        // refresh footer bar
        mListView.setXListViewListener(this);
        // bind data
        mListView.setAdapter(mAdapter);

        // Only the first view creation loads; later ones reuse the rows already held.
        if (mListData.isEmpty()) {
            loadData(true);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes mListData by the row id and passes that item's messageId, along with an option
        // value of 3, to the web view screen.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("option", 3);
        intent.putExtra("newsId", mListData.get((int) id).messageId);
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
        final NewsInfoParser.MyRequestBody body = new NewsInfoParser.MyRequestBody();
        // Derived from the refresh flag and the rows already held, so load-more asks for the page
        // after the current data.
        int pageNo = App.calculatePageNo(isRefresh, mListData.size(), mPageSize);
        body.setParameter(pageNo, mPageSize);
        request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                // Stopped on every reply so a failed request does not leave a loading indicator
                // running.
                mListView.stopLoadMore();
                mListView.stopRefresh();

                if (response != null) {
                    NewsInfoParser paser = new NewsInfoParser(response);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && paser.getResponse().mBody.list != null) {
                        // Clearing waits for a valid page, so a failed refresh keeps the old rows.
                        if (isRefresh) {
                            mListData.clear();
                        }
                        mListData.addAll(paser.getResponse().mBody.list);
                        // Load-more stays on while fewer rows are held than the server's count;
                        // for example 20 held of 35 keeps it on.
                        if (mListData.size() < paser.getResponse().mBody.count) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                        // Set after every successful load; on load-more the first item is
                        // unchanged, so the flag just stays on it.
                        if (!mListData.isEmpty()) {
                            mListData.get(0).showType = 1; // first item gets its own display type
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
