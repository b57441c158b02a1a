/*
 * Binds shop entries to rows that show an icon, the business name, a labelled address and the
 * reputation value. findHolderView looks up the four views of a row. setHolderView then fills them
 * from a ShopInfo and loads the icon through AQuery with memory and file caching.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.ShopInfo;

import java.util.List;

public class ShopListAdapter extends SimpleBaseAdapter<ShopInfo, ShopListAdapter.HolderView>
{
	private AQuery mAQuery;
	
	public ShopListAdapter(Context cxt, List<ShopInfo> listData)
	{
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
	}

	@Override
	public HolderView findHolderView(View convertView, int position)
	{
		HolderView holderView = new HolderView();
		holderView.ivIcon = (ImageView) convertView.findViewById(R.id.ivImg_shop_listitem_layout);
		holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_shop_listitem_layout);
		holderView.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress_shop_listitem_layout);
		holderView.tvScore = (TextView) convertView.findViewById(R.id.tvScore_shop_listitem_layout);
		
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, ShopInfo objItem, int position)
	{
		mAQuery.id(holderView.ivIcon).image(objItem.iconPath, true, true);
		holderView.tvName.setText(objItem.businessName);
		// The address is joined by string concatenation, so a null address shows as the text
		// "null" after the label.
		holderView.tvAddress.setText("地址：" + objItem.address);
		holderView.tvScore.setText(objItem.reputation);
	}

	@Override
	public int getLayoutResid(int position)
	{
		return R.layout.shop_listitem_layout;
	}

	public class HolderView
	{
		public ImageView ivIcon;//图标
		public TextView tvName;//店铺名
		public TextView tvAddress;//地址
		public TextView tvScore;//评分
	}
}
