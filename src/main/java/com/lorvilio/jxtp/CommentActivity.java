/*
 * Lets the user rate a shop for one order and sends that rating to the server. onCreate reads the
 * order id, shop name and shop image URL from the launching intent before initView, which shows
 * the name and image and looks up the rating bar. submit posts the rating through an
 * OperatorOrderParser request. When the reply header reports success, it shows a toast and closes
 * the screen; otherwise the screen stays open with an error toast so the user can try again.
 */
package com.lorvilio.jxtp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.parser.OperatorOrderParser;

import org.json.JSONObject;

/** 评价页面 */
public class CommentActivity extends BaseActivity {
    private RatingBar mRatingBar;
    private TextView mTvShopName;
    private ImageView mIvShopImg;
    private String mShopImg;
    private String mShopName;
    // 订单id
    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Defaults to 0 when the intent carries no order id, and that value is then sent as is.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        mShopName = getIntent().getStringExtra("shopName");
        mShopImg = getIntent().getStringExtra("shopImg");
        initView();
    }

    private void initView() {
        setDefaultLeftMenuClickListener();
        setTitle("评价");
        mIvShopImg = (ImageView) findViewById(R.id.ivShopImg_activity_comment);
        // Loads the image from the URL passed in the intent, with AQuery's memory and file caches
        // both turned on.
        new AQuery(this).id(mIvShopImg).image(mShopImg, true, true);
        mTvShopName = (TextView) findViewById(R.id.tvShopName_activity_comment);
        mTvShopName.setText(mShopName);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar_activity_comment);
    }

    public void submit(View view) {
        // The float rating is cut down to an int, so 3.5 stars is sent as 3, and an untouched bar
        // is sent as 0.
        int score = (int) mRatingBar.getRating();
        showProgressDialog(null, "提交中...");
        HttpRequest httpRequest = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        OperatorOrderParser.MyRequestBody body = new OperatorOrderParser.MyRequestBody();
        // 评论
        // The score travels as a string.
        body.setParameter(5, mOrderId, String.valueOf(score));
        httpRequest.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    OperatorOrderParser paser = new OperatorOrderParser(json);
                    // On success the screen closes, which returns the user to the screen that
                    // opened it.
                    if (paser.getResponse().mHeader.isSuccess()) {
                        Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(CommentActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
                        } else {
                            // Falls back to the generic network error text when the server gives
                            // no description.
                            Toast.makeText(CommentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(CommentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

}
