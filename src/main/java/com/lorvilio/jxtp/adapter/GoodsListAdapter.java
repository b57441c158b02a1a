/*
 * Fills goods list rows with an image, a name and two prices. The base adapter holds the list;
 * this class supplies the row layout, the view lookup and the binding.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.util.StringUtil;

import java.util.List;

public class GoodsListAdapter extends SimpleBaseAdapter<GoodsInfo, GoodsListAdapter.HolderView> {

	public final class HolderView {
		public ImageView ivImg;
		public TextView tvName, tvMemberPrice, tvMarketPrice;
	}

	private AQuery mAQuery;

	public GoodsListAdapter(Context cxt,List<GoodsInfo> listData) {
		super(cxt,listData);
		mAQuery = new AQuery(cxt);
	}

	@Override
	public HolderView findHolderView(View convertView,int position) {
		HolderView holderView = new HolderView();
		holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_goods_listitem_layout);
		holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_goods_listitem_layout);
		holderView.tvMemberPrice = (TextView) convertView.findViewById(R.id.tvMemberPrice_goods_listitem_layout);
		holderView.tvMarketPrice = (TextView) convertView.findViewById(R.id.tvMarketPrice_goods_listitem_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, GoodsInfo objItem,int position) {
		// The image is loaded through AQuery with memory and file caching both enabled.
		mAQuery.id(holderView.ivImg).image(objItem.img, true, true);
		holderView.tvName.setText(objItem.goodsName);
		// The member price gets the yuan suffix before StringUtil formats it with the context. The
		// market price below gets the same suffix as plain text, so a market price of 99 shows as
		// "99元".
		holderView.tvMemberPrice.setText(StringUtil.getMemeberPrice(mContext,objItem.memberPrice+"元"));
		holderView.tvMarketPrice.setText(objItem.marketPrice+"元");
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.goods_listitem_layout;
	}

}
