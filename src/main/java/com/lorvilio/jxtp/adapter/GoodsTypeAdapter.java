/*
 * Binds goods categories to list rows that show an icon and a type name. It supplies only the row
 * layout, its view lookup and the binding; the list itself is stored in the base adapter.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.GoodsTypeInfo;

import java.util.List;

public class GoodsTypeAdapter extends SimpleBaseAdapter<GoodsTypeInfo, GoodsTypeAdapter.HolderView> {

	public class HolderView{
		public ImageView ivIcon;
		public TextView tvName;
	}
	
	private AQuery mAQuery;

	public GoodsTypeAdapter(Context cxt,List<GoodsTypeInfo> listData) {
		super(cxt,listData);
		mAQuery = new AQuery(cxt);
	}

	@Override
	public HolderView findHolderView(View convertView,int position) {
		HolderView holderView = new HolderView();
		holderView.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_goods_type_listitem_layout);
		holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_goods_type_listitem_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, GoodsTypeInfo objItem,int position) {
		// The icon URL is loaded through AQuery with memory and file caching enabled.
		mAQuery.id(holderView.ivIcon).image(objItem.ico, true, true);
		holderView.tvName.setText(objItem.typeName);
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.goods_type_listitem_layout;
	}

}
