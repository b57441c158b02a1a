/*
 * Shows a contacts list fetched from the server, sorted, with a letter sidebar for jumping to a
 * group and a keyword box that filters the list in place. Tapping a row's call button opens the
 * dialer and reports the number to the server. The opt value from the intent picks the title and
 * is also sent as the request parameter. After loading, sortData orders mListData and records in
 * mAlphaIndex where each initial's group starts, and the letter bar looks positions up there.
 * While the keyword box is not empty the adapter shows mSearchListData in place of mListData, so
 * the letter jump and the call button convert positions against whichever list is on screen.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.adapter.ContactsListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.ContactInfo;
import com.lorvilio.jxtp.parser.CallLogParser;
import com.lorvilio.jxtp.parser.ContactInfoParser;
import com.lorvilio.jxtp.util.ContactComparator;
import com.lorvilio.jxtp.util.ImageUtil;
import com.lorvilio.jxtp.util.RegexUtil;
import com.lorvilio.jxtp.view.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 通讯录
 *
 */
public class ContactsListActivity extends BaseActivity implements LetterListView.OnTouchingLetterChangedListener,
        ContactsListAdapter.OnCallButtonClickListener {
    private ListView mListView;
    private LetterListView mLetterListView;
    /**
     * Full sorted list; the positions stored in mAlphaIndex refer to this list.
     */
    private List<ContactInfo> mListData = new ArrayList<ContactInfo>();
    /**
     * Filter results, rebuilt on every text change in the same order as mListData, because the
     * filter walks mListData in order.
     */
    private List<ContactInfo> mSearchListData = new ArrayList<ContactInfo>();
    private ContactsListAdapter mAdapter;
    /**
     * Maps an uppercase initial, or "#" for initials outside A-Z, to the position where that group
     * starts in mListData.
     */
    private HashMap<String, Integer> mAlphaIndex;
    private EditText mEtKeywords;
    private int mOpt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        mOpt = getIntent().getIntExtra("opt", 0);
        mAdapter = new ContactsListAdapter(this, mListData);
        mAdapter.setOnCallButtonClickListener(this);
        mAlphaIndex = new HashMap<String, Integer>();
        initView();
        loadData();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        setDefaultLeftMenuClickListener();
        // 1 and 2 choose the customer or shop title; any other value, including the default 0,
        // gets the general title.
        if (mOpt == 1) {
            setTitle("客户通讯录");
        } else if (mOpt == 2) {
            setTitle("商家通讯录");
        } else {
            setTitle("通讯录");
        }
        mEtKeywords = (EditText) findViewById(R.id.etKeyword_activity_contacts_list);
        mEtKeywords.setHint(ImageUtil.getRichText(this, R.drawable.search_icon2, "%drawable 搜索：通讯录", "%drawable"));
        mListView = (ListView) findViewById(R.id.listview_activity_contacts_list);
        mListView.setAdapter(mAdapter);

        mLetterListView = (LetterListView) findViewById(R.id.letterListview_activity_contacts_list);
        mLetterListView.setOnTouchingLetterChangedListener(this);

        mEtKeywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    mSearchListData.clear();
                    for (ContactInfo info : mListData) {
                        // A contact matches if the keyword appears, ignoring case, in any of the
                        // four fields; for example "zs" matches a jpname of "ZS".
                        if (matching(keyword, info.linkman)
                                || matching(keyword, info.phone)
                                || matching(keyword, info.jpname)
                                || matching(keyword, info.qpname)) {
                            mSearchListData.add(info);
                        }
                    }
                    // The adapter is pointed at the filtered list, and an empty keyword puts the
                    // full list back.
                    mAdapter.setListData(mSearchListData);
                } else {
                    mAdapter.setListData(mListData);
                }
                mAdapter.notifyDataSetChanged();
            }

            public boolean matching(String target, String souce) {
                boolean result = false;
                // A null or empty field never matches.
                if (!TextUtils.isEmpty(souce)) {
                    result = souce.toUpperCase().contains(target.toUpperCase());
                }
                return result;
            }

        });

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (!mListData.isEmpty()) {
            if (mAlphaIndex.containsKey(s)) {
                int position = mAlphaIndex.get(s);
                // 搜索时列表显示的是搜索结果，跳到其中排在该字母组开头及之后的第一项
                if (!TextUtils.isEmpty(mEtKeywords.getText().toString().trim())) {
                    int shown = 0;
                    for (ContactInfo info : mSearchListData) {
                        if (mListData.indexOf(info) < position) {
                            shown++;
                        }
                    }
                    position = shown;
                }
                // Letters with no group in mAlphaIndex are ignored.
                mListView.setSelection(position);
            }
        }
    }

    @Override
    public void onCallButtonClick(View button, int position) {
        // 搜索时列表显示的是搜索结果
        List<ContactInfo> shownData = TextUtils.isEmpty(mEtKeywords.getText().toString().trim())
                ? mListData : mSearchListData;
        String phone = shownData.get(position).phone;
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(intent);
        submitCallLog(phone);
    }

    private void loadData() {
        showProgressDialog();
        HttpRequest httpRequest = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        ContactInfoParser.MyRequestBody body = new ContactInfoParser.MyRequestBody();
        body.setParameter(mOpt);
        httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    ContactInfoParser paser = new ContactInfoParser(json);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && paser.getResponse().mBody.data != null) {
                        // Rows are added without clearing first; loadData is called only from
                        // onCreate.
                        mListData.addAll(paser.getResponse().mBody.data);
                        // Sorting has to happen before the adapter refresh, and it is also what
                        // fills mAlphaIndex with positions that match the sorted order.
                        sortData();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(ContactsListActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ContactsListActivity.this, "联系人加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ContactsListActivity.this, "联系人加载失败", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /** 给数据排序 并在mAlphaIndex中记录字母对应的位置 */
    private void sortData() {
        if (mListData != null) {
            Collections.sort(mListData, new ContactComparator());
            for (int i = 0; i < mListData.size(); i++) {
                String alpha;
                String currentAlpha = getInitial(mListData.get(i));

                // The first row is compared against " ", which never equals an initial, so the
                // first group's start is always recorded.
                if (i - 1 >= 0) {
                    alpha = getInitial(mListData.get(i - 1));
                } else {
                    alpha = " ";
                }

                if (!alpha.equals(currentAlpha)) {
                    // When an initial does not pass the [A-Z] check, "#" is written again at each
                    // such change, so the last non-letter group wins.
                    if (RegexUtil.compile("[A-Z]", currentAlpha)) {
                        mAlphaIndex.put(currentAlpha, i);
                        continue;
                    }
                    mAlphaIndex.put("#", i);
                }
            }
        }
    }

    private String getInitial(ContactInfo info) {
        String initial = "";
        if (info != null && !TextUtils.isEmpty(info.jpname)) {
            // Only the first character of jpname counts; for example "zs" gives "Z", and a null
            // contact or empty jpname gives "", which falls into "#".
            initial = info.jpname.substring(0, 1).toUpperCase();
        }
        return initial;
    }

    /**
     * 提交通话记录
     */
    private void submitCallLog(String phoneNum) {
        HttpRequest httpRequest = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        CallLogParser.MyRequestBody body = new CallLogParser.MyRequestBody();
        // The dialed number is reported as soon as the dialer opens, whether or not a call is then
        // made.
        body.setParameter(phoneNum);
        httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    CallLogParser paser = new CallLogParser(json);
                    // The reply is parsed, but no branch acts on it, so the user sees no message
                    // whatever the outcome.
                    if (paser.getResponse().mHeader.isSuccess()) {
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                        } else {
                        }
                    }
                } else {
                }
            }

        });
    }

}
