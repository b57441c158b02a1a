/*
 * Shows one goods item fetched by the "id" extra, and lets the user enter its shop, buy it or
 * toggle whether it is collected. loadData stores the parsed GoodsInfo in mGoodsInfo and calls
 * showInfo, which rebuilds the image pager, prices, remaining days, collect icon and up to two
 * comments from that field. onResume also calls showInfo, so returning to the screen redraws from
 * the cached item. Until mGoodsInfo is set, enterShop, buy and collect reload the data instead of
 * acting, and collect flips isFocus locally only after the server reports success.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.AdvInfo;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.parser.CollectParser;
import com.lorvilio.jxtp.parser.GoodsDetailParser;
import com.lorvilio.jxtp.util.ImageUtil;
import com.lorvilio.jxtp.util.ShowFocusAdvUtil;
import com.lorvilio.jxtp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {

	// the focus adv
	private List<AdvInfo> mListAdvData = new ArrayList<AdvInfo>();
	private RadioGroup mAdPointGroup;
	private ViewPager mAdViewPager;
	/**
	 * Drives the image pager and its dot group; it is created in initView and its timer is
	 * cancelled in onDestroy.
	 */
	private ShowFocusAdvUtil mShowFocusAdvUtil;

	private TextView mTvGoodsName;
	private ImageView mIvCollect;
	private TextView mTvMemberPrice;
	private TextView mTvGoodsCount;
	private TextView mTvMarketPrice;
	private TextView mTvTime;
	private TextView mTvDesc;
	private TextView mTvUserName1;
	private RatingBar mRatingBar1;
	private TextView mTvUserName2;
	private RatingBar mRatingBar2;
	private TextView mTvNoComment;
	private View vCommentSplit;

	// the goods detail info
	private GoodsInfo mGoodsInfo;
	/**
	 * the id of goods
	 */
	private String mGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// The same id is sent in loadData and in collect's request.
		mGoodsId = getIntent().getStringExtra("id");

		initView();
		// onResume runs after onCreate, so showInfo is called before the data arrives and does
		// nothing while mGoodsInfo is null; loadData's callback calls it again once the item is
		// parsed.
		loadData();
	}

	@Override
	protected void onDestroy() {
		// The image pager's timer would otherwise keep turning this closed screen's pages.
		mShowFocusAdvUtil.cancelTimer();
		super.onDestroy();
	}

	private void initView() {
		setDefaultLeftMenuClickListener();
		setTitle("商品详情");

		mAdViewPager = (ViewPager) findViewById(R.id.viewPager_activity_goods_detail);
		// Sets the image area's height to half the screen width, e.g. a 1080 px wide screen gives
		// 540 px.
		setFocusAdvHeight(findViewById(R.id.rlAdvArea_fragment_home));
		mAdPointGroup = (RadioGroup) findViewById(R.id.rGroup_activity_goods_detail);
		mShowFocusAdvUtil = new ShowFocusAdvUtil(this, mAdViewPager,
				mAdPointGroup);

		mTvGoodsName = (TextView) findViewById(R.id.tvGoodsName_activity_goods_detail);
		mIvCollect = (ImageView) findViewById(R.id.ivCollect_activity_goods_detail);
		mTvMemberPrice = (TextView) findViewById(R.id.tvMemberPrice_goods_detail);
		mTvGoodsCount = (TextView) findViewById(R.id.tvGoodsCount_goods_detail);
		mTvMarketPrice = (TextView) findViewById(R.id.tvMarketPrice_goods_detail);
		mTvTime = (TextView) findViewById(R.id.tvTime_goods_detail);
		mTvDesc = (TextView) findViewById(R.id.tvDesc_activity_goods_detail);
		mTvUserName1 = (TextView) findViewById(R.id.tvUserName1_activity_goods_detail);
		mRatingBar1 = (RatingBar) findViewById(R.id.ratingBar1_activity_goods_detail);
		mTvUserName2 = (TextView) findViewById(R.id.tvUserName2_activity_goods_detail);
		mRatingBar2 = (RatingBar) findViewById(R.id.ratingBar2_activity_goods_detail);
		vCommentSplit = findViewById(R.id.vCommentSplit_activity_detail);
		mTvNoComment = (TextView) findViewById(R.id.tvNoComment_activity_goods_detail);

		TextView tvEnterShop = (TextView) findViewById(R.id.tvEnterShop_activity_goods_detail);
		tvEnterShop
				.setText(ImageUtil.getRichText(this, R.drawable.spxq_f_shop,
						"%icon 进入店铺", "%icon"));

		// Hides the collect icon and its divider unless a user is logged in with userType "5";
		// collect() returns early on the same condition.
		if (CommonData.mUserInfo == null
				|| !"5".equals(CommonData.mUserInfo.userType)) {
			mIvCollect.setVisibility(View.GONE);
			findViewById(R.id.vSplit_activity_goods_detail).setVisibility(
					View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showInfo();
	}

	public void enterShop(View view) {
		// Tapping before the details have loaded starts another load instead of opening the shop.
		if (mGoodsInfo == null) {
			loadData();
		} else {
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("shopId", mGoodsInfo.sjID);
			startActivity(intent);
		}
	}

	public void buy(View view) {
		if (mGoodsInfo == null) {
			loadData();
		} else if (mGoodsInfo.expireTime < 1) {
			Toast.makeText(this, "该商品已结束购买", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, BuyActivity.class);
			// Passes the whole GoodsInfo as an extra, so GoodsInfo must be Serializable or
			// Parcelable for this putExtra overload.
			intent.putExtra("goods", mGoodsInfo);
			startActivity(intent);
		}
	}

	private void setFocusAdvHeight(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// The cast requires the view's layout params to be LinearLayout.LayoutParams, as they are
		// when its parent is a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// A view without params gets new full-width params with the computed height; otherwise
		// only the height is changed.
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					screenWidth / 2);
		} else {
			params.height = screenWidth / 2;
		}
		view.setLayoutParams(params);
	}

	public void choseParam(View view) {
		// Choosing options goes through the same checks as buying: reload if not loaded, refuse if
		// ended.
		buy(view);
	}

	private void showInfo() {
		if (mGoodsInfo != null) {
			// Pager data is replaced only when there are images; an empty or null list leaves the
			// pager as it was.
			if (mGoodsInfo.goodsimages != null
					&& !mGoodsInfo.goodsimages.isEmpty()) {
				// 轮播图
				mListAdvData.clear();
				AdvInfo advInfo;
				for (String url : mGoodsInfo.goodsimages) {
					advInfo = new AdvInfo();
					advInfo.path = url;
					mListAdvData.add(advInfo);
				}
				mShowFocusAdvUtil.showAdvData(mListAdvData);
			}

			mTvGoodsName.setText(mGoodsInfo.goodsName);
			String memberPirce = StringUtil.getMemeberPrice(this,
					mGoodsInfo.memberPrice);
			// When the helper returns the login_to_see text it is shown without the 元 suffix; a
			// price such as "99" is shown as "99元".
			if (getString(R.string.login_to_see).equals(memberPirce))
				mTvMemberPrice.setText(Html.fromHtml(String.format(
						"尊享价：<font color='#E00000'>%s</font>", memberPirce)));
			else
				mTvMemberPrice.setText(Html.fromHtml(String.format(
						"尊享价：<font color='#E00000'>%s元</font>", memberPirce)));
			mTvGoodsCount.setText(mGoodsInfo.count + "件");
			mTvMarketPrice.setText("市场价：" + mGoodsInfo.marketPrice + "元");
			if(!TextUtils.isEmpty(mGoodsInfo.goodsDesc))
				mTvDesc.setText(Html.fromHtml(mGoodsInfo.goodsDesc));

			if (mGoodsInfo.expireTime < 1) {
				mTvTime.setText(Html.fromHtml("<font color='#E00000'>已结束</font>"));
			} else {
				// For example, an expireTime of 3 renders as "3天后结束" with the number in red.
				mTvTime.setText(Html.fromHtml(String.format(
						"<font color='#E00000'>%d天</font>后结束",
						mGoodsInfo.expireTime)));
			}

			// 关注
			if (!"0".equals(mGoodsInfo.isFocus)) {
				mIvCollect.setImageResource(R.drawable.collect_yes_icon);
			} else {
				mIvCollect.setImageResource(R.drawable.collect_no_icon);
			}

			// 评论
			mTvUserName1.setVisibility(View.GONE);
			mRatingBar1.setVisibility(View.GONE);
			vCommentSplit.setVisibility(View.GONE);
			mTvUserName2.setVisibility(View.GONE);
			mRatingBar2.setVisibility(View.GONE);
			mTvNoComment.setVisibility(View.GONE);
			if (mGoodsInfo.comments == null || mGoodsInfo.comments.isEmpty()) {
				mTvNoComment.setVisibility(View.VISIBLE);
			} else {
				if (mGoodsInfo.comments.size() >= 1) {
					mTvUserName1.setVisibility(View.VISIBLE);
					mTvUserName1.setText(mGoodsInfo.comments.get(0).customerName);
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setRating(mGoodsInfo.comments.get(0).score);
				}
				if (mGoodsInfo.comments.size() >= 2) {
					vCommentSplit.setVisibility(View.VISIBLE);
					mTvUserName2.setVisibility(View.VISIBLE);
					mTvUserName2.setText(mGoodsInfo.comments.get(1).customerName);
					mRatingBar2.setVisibility(View.VISIBLE);
					mRatingBar2.setRating(mGoodsInfo.comments.get(1).score);
				}
			}
		}
	}

	/**
	 * A load counts as successful only with header success plus a non-null body and data;
	 * otherwise respDesc is shown if non-empty, else net_work_error.
	 */
	private void loadData() {
		showProgressDialog();
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GoodsDetailParser.MyRequestBody body = new GoodsDetailParser.MyRequestBody();
		body.setParameter(mGoodsId);

		request.excuteJson(CommonData.SEVER_HOST, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						GoodsDetailActivity.this.dismissProgressDialog();
						if (json != null) {
							GoodsDetailParser paser = new GoodsDetailParser(json);
							if (paser.getResponse().mHeader.isSuccess()
									&& paser.getResponse().mBody != null
									&& paser.getResponse().mBody.data != null) {
								// 获取成功
								mGoodsInfo = paser.getResponse().mBody.data;
								showInfo();
							} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								Toast.makeText(GoodsDetailActivity.this,
										paser.getResponse().mHeader.respDesc,
										Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(GoodsDetailActivity.this,
										R.string.net_work_error,
										Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GoodsDetailActivity.this,
									R.string.net_work_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 收藏、取消收藏
	 * 
	 * @param view
	 */
	public void collect(View view) {
		// Returns with no message when no user is logged in, the user id is empty, or userType is
		// not "5".
		if (CommonData.mUserInfo == null || TextUtils.isEmpty(CommonData.mUserInfo.userId)
				|| !"5".equals(CommonData.mUserInfo.userType)) {
			return;
		}

		if (mGoodsInfo == null)
			loadData();
		else {
			showProgressDialog();
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			CollectParser.MyRequestBody body = new CollectParser.MyRequestBody();
			// The flag is true when isFocus is currently "0", so the request asks for the opposite
			// of the current state.
			body.setGoodsParameter("0".equals(mGoodsInfo.isFocus), mGoodsId);

			request.excuteJson(CommonData.SEVER_HOST, body, aQuery,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							GoodsDetailActivity.this.dismissProgressDialog();
							if (json != null) {
								CollectParser paser = new CollectParser(json);
								if (paser.getResponse().mHeader.isSuccess()) {
									// 取消或关注 成功，执行本地更新
									mGoodsInfo.isFocus = "0"
											.equals(mGoodsInfo.isFocus) ? "1"
											: "0";
									showInfo();

									if ("0".equals(mGoodsInfo.isFocus))
										Toast.makeText(GoodsDetailActivity.this,
												"取消关注商品成功",
												Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(GoodsDetailActivity.this,
												"关注商品成功", Toast.LENGTH_SHORT)
												.show();
								} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									Toast.makeText(GoodsDetailActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else
									Toast.makeText(GoodsDetailActivity.this,
											"操作失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GoodsDetailActivity.this, "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
