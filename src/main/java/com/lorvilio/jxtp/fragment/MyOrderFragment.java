/*
 * Shows the user's orders in a paged, pull-to-refresh list split over four radio-button tabs, and
 * lets the user open an order or change its state. A tab click stores the tab index in the adapter
 * and starts a refreshing loadData, which turns that index into an order-state filter and adds the
 * server's page to mListData, the list shared with the adapter. Row buttons reported by the
 * adapter either open another screen or, after a yes/no dialog, send a numeric operation code
 * through updateOrderState. A tab chosen through changeTab before the adapter exists is held in
 * tempTabIndex and copied over in onCreate, and each new view posts a click on the current tab so
 * the first load runs after the view is built.
 */
package com.lorvilio.jxtp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.obvalin.aic.view.XListView;
import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.CommentActivity;
import com.lorvilio.jxtp.GoodsDetailActivity;
import com.lorvilio.jxtp.MainActivity;
import com.lorvilio.jxtp.MessageListActivity;
import com.lorvilio.jxtp.OrderDetailActivity;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.SuggestActivity;
import com.lorvilio.jxtp.adapter.OrderListAdapter;
import com.lorvilio.jxtp.adapter.OrderListAdapter.OrderOption;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.OrderInfo;
import com.lorvilio.jxtp.parser.OperatorOrderParser;
import com.lorvilio.jxtp.parser.OrderListParser;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements OrderListAdapter.OnOrderOptionButtonClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private XListView mListView;
    private OrderListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; loads replace or extend it, and successful order
     * operations remove entries from it.
     */
    private List<OrderInfo> mListData = new ArrayList<OrderInfo>();
    /**
     * Sent with every list request and used in the page-number calculation, so changing it shifts
     * which rows each page covers.
     */
    private final int mPageSize = 20;
    /**
     * Filled in onCreateView; mAdapter.mTabIndex indexes this array when the view is built, so it
     * must lie between 0 and 3.
     */
    private RadioButton[] mRbtnTabs = new RadioButton[4];
    /**
     * Holds a tab requested by changeTab before onCreate built the adapter; -1 means no request is
     * pending.
     */
    private int tempTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new OrderListAdapter(getActivity(), mListData);
        mAdapter.setOnOptionButtonClickListener(this);
        // Apply a tab requested earlier through changeTab; otherwise the adapter keeps its own
        // starting index.
        if (tempTabIndex != -1) {
            mAdapter.mTabIndex = tempTabIndex;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_order, container, false);

        // View title
        ImageView ivLeftMenu = (ImageView) v.findViewById(R.id.ivLeft_common_title_layout);
        ivLeftMenu.setImageResource(R.drawable.menu_left_icon);
        // The host activity must be a MainActivity, which handles the left menu icon; with any
        // other host this cast throws.
        ivLeftMenu.setOnClickListener((MainActivity) getActivity());
        TextView tvTitle = (TextView) v.findViewById(R.id.tvCenter_common_title_layout);
        tvTitle.setText(R.string.main_tab04);
        ImageView ivRightMenu = (ImageView) v.findViewById(R.id.ivRight_common_title_layout);
        ivRightMenu.setImageResource(R.drawable.wd_wsdlr_01);
        // The right title icon is handled by this fragment's onClick, which opens the message
        // list.
        ivRightMenu.setOnClickListener(this);

        // rbTab
        mRbtnTabs[0] = (RadioButton) v.findViewById(R.id.rBtn01_fragment_my_order);
        mRbtnTabs[1] = (RadioButton) v.findViewById(R.id.rBtn02_fragment_my_order);
        mRbtnTabs[2] = (RadioButton) v.findViewById(R.id.rBtn03_fragment_my_order);
        mRbtnTabs[3] = (RadioButton) v.findViewById(R.id.rBtn04_fragment_my_order);

        // ListView
        mListView = (XListView) v.findViewById(R.id.listView_fragment_my_order);
        mListView.setOnItemClickListener(this);
        // empty view, refresh footer bar
        mListView.setEmptyView(v.findViewById(R.id.list_empty_view));
        mListView.setXListViewListener(this);
        // How further pages are triggered comes from a stored preference rather than being fixed
        // here.
        mListView.setLoadMoreType(new SharedPreferencesUtil(getActivity()).getLoadMore());
        // bind data
        mListView.setAdapter(mAdapter);

        // All four tabs share one listener, which works out the selected tab from the clicked
        // view.
        for (RadioButton rbtn : mRbtnTabs) {
            rbtn.setOnClickListener(onTabClickListener);
        }
        // Posted so it runs after the view is attached; the simulated click checks the current tab
        // and starts the first refreshing load, and because it runs on every view creation, coming
        // back to this fragment reloads the list.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                onTabClickListener.onClick(mRbtnTabs[mAdapter.mTabIndex]);
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivRight_common_title_layout) {
            Intent intent = new Intent(getActivity(), MessageListActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Only records the tab and starts no load: with an adapter the index is set at once and used
     * by the next load or view creation, otherwise it waits in tempTabIndex until onCreate.
     */
    public void changeTab(int tabIndex) {
        if (mAdapter != null) {
            mAdapter.mTabIndex = tabIndex;
        } else {
            tempTabIndex = tabIndex;
        }
    }

    @Override
    public void onRefresh(XListView view) {
        // Pull-to-refresh asks for the first page again and replaces the rows once it arrives.
        loadData(true);
    }

    @Override
    public void onLoadMore(XListView view) {
        // Reaching the footer fetches the page after the rows already held and appends it.
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes mListData by the row id rather than the position argument.
        OrderInfo orderInfo = mListData.get((int) id);
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        startActivity(intent);
    }

    @Override
    public void onButtonClick(int position, final OrderOption option) {
        // The adapter's position is used directly as the index into mListData.
        final OrderInfo orderInfo = mListData.get(position);
        // SP, TS and PX only open another screen with ids from the order; none of them calls the
        // server.
        if (option == OrderOption.SP) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("id", orderInfo.goodsId);
            getActivity().startActivity(intent);
        } else if (option == OrderOption.TS) {
            Intent intent = new Intent(getActivity(), SuggestActivity.class);
            intent.putExtra("orderId", orderInfo.orderId);
            getActivity().startActivity(intent);
        } else if (option == OrderOption.PX) {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("orderId", orderInfo.orderId);
            intent.putExtra("shopName", orderInfo.businessName);
            intent.putExtra("shopImg", orderInfo.Img);
            getActivity().startActivity(intent);
        } else {
            // Every other option changes the order on the server, so it asks for confirmation
            // first.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("温馨提示");
            String msg = "";
            // Operation codes sent to the server: CD 1, HD 2, XD 3, SC 6, CL 7; an option outside
            // these leaves the code at 0 and the message empty.
            int tempType = 0;
            if (option == OrderOption.CD) {
                msg = "是否要撤销该订单吗？";
                tempType = 1;
            } else if (option == OrderOption.HD) {
                msg = "是否要确定该订单吗？";
                tempType = 2;
            } else if (option == OrderOption.XD) {
                msg = "您确认该客户是否已消费？";
                tempType = 3;
            } else if (option == OrderOption.SC) {
                msg = "是否要删除该订单吗？";
                tempType = 6;
            } else if (option == OrderOption.CL) {
                msg = "是否要处理该订单吗？";
                tempType = 7;
            }
            // Copied into a final local so the anonymous dialog listener can capture it.
            final int type = tempType;
            builder.setMessage(msg);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button sends the operation; the negative button has no
                    // listener and just closes the dialog.
                    updateOrderState(type, orderInfo);
                }
            }).setNegativeButton("否", null).create().show();
        }
    }

    private void loadData(final boolean isRefresh) {
        // order state is the tab index minus one; user type 3 uses state 4 on the last tab
        String state = String.valueOf(mAdapter.mTabIndex - 1);
        if (mAdapter.mTabIndex == 3 && "3".equals(CommonData.mUserInfo.userType)) {
            state = "4";
        }

        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(getActivity());
        final OrderListParser.MyRequestBody body = new OrderListParser.MyRequestBody();
        // The page number comes from the refresh flag and the number of rows already held, so
        // load-more asks for the page after the current data.
        int pageNo = App.calculatePageNo(isRefresh, mListData.size(), mPageSize);
        body.setParameter(state, pageNo, mPageSize);
        request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                // Both indicators stop on every reply, success or failure, so a failed request
                // does not leave the list showing a loading state.
                mListView.stopLoadMore();
                mListView.stopRefresh();

                if (response != null) {
                    OrderListParser paser = new OrderListParser(response);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && paser.getResponse().mBody.list != null) {
                        // The old rows are cleared only once a valid page has arrived, so a failed
                        // refresh keeps what was shown.
                        if (isRefresh) {
                            mListData.clear();
                        }
                        mListData.addAll(paser.getResponse().mBody.list);
                        // Example: with count 45 and pages of 20, after two loads 40 < 45 keeps
                        // load-more on; after the third, 45 turns it off.
                        if (mListData.size() < paser.getResponse().mBody.count) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server's own description is shown when present, otherwise the
                        // generic network error string.
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(getActivity(), paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateOrderState(final int type, final OrderInfo orderInfo) {
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(getActivity());
        final OperatorOrderParser.MyRequestBody body = new OperatorOrderParser.MyRequestBody();
        // The operation code and the order id describe the change; the third parameter is passed
        // as null.
        body.setParameter(type, orderInfo.orderId, null);
        request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                if (response != null) {
                    OperatorOrderParser paser = new OperatorOrderParser(response);
                    if (paser.getResponse().mHeader.isSuccess()) {
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                        if ("4".equals(type) && "2".equals(orderInfo.state)) {
                            orderInfo.tousu = "1";
                        } else {
                            // 操作成功delete
                            mListData.remove(orderInfo);
                        }
                        // Redraw after the list or the order object has changed so the row
                        // disappears or updates at once.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(getActivity(), paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks only the clicked button and unchecks the others by hand, then reads the tab index
     * from the clicked button's tag and reloads from the first page.
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 设置按钮状态
            for (RadioButton btn : mRbtnTabs) {
                if (btn == v) {
                    btn.setChecked(true);
                    // The tag must hold an integer string; a missing tag throws
                    // NullPointerException and a non-numeric one NumberFormatException.
                    mAdapter.mTabIndex = Integer.parseInt(v.getTag().toString());
                    loadData(true);
                } else {
                    btn.setChecked(false);
                }
            }
        }
    };
}
