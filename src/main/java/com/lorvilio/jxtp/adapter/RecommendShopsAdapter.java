/*
 * Shows at most twelve shop cells. With more than eleven shops, the first eleven show icons and
 * the twelfth becomes a "more" cell; otherwise every shop shows its icon. getCount sets the cap,
 * and getView chooses the kind of cell by position.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.ShopInfo;

import java.util.List;

public class RecommendShopsAdapter extends BaseAdapter
{
	private List<ShopInfo> mListData;
	private Context mContext;
	private AQuery mAQuery;
	
	public RecommendShopsAdapter(Context cxt, List<ShopInfo> data)
	{
		mContext = cxt;
		mListData = data;
		mAQuery = new AQuery(cxt);
	}
	
	@Override
	public int getCount()
	{
		// Example: 20 shops give 12 cells, 11 shops give 11 cells, and a null list gives 0.
		return (mListData==null) ? 0 : (mListData.size()>11?12:mListData.size());
	}

	@Override
	public ShopInfo getItem(int position)
	{
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// Inflating with a null root means the layout_ attributes of the item's root view are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_shops_listitem, null);
		}
		
		ImageView imgView = (ImageView) convertView.findViewById(R.id.ivIcon_recommend_shops_listitem);
		TextView tvMore = (TextView) convertView.findViewById(R.id.tvMore_recommend_shops_listitem);
		
		// This item is fetched even for the "more" cell. Position 11 exists then, because the list
		// has more than 11 entries.
		ShopInfo shopInfo = getItem(position);
		
		if(mListData.size()>11 && position==11)//超过11项时，第12项显示“更多”
		{
			imgView.setVisibility(View.GONE);
			tvMore.setVisibility(View.VISIBLE);
		}
		else
		{
			// A recycled "more" cell gets its icon back. The icon is loaded with memory and file
			// caching, and the width and fallback arguments are 0.
			imgView.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
			mAQuery.id(imgView).image(shopInfo.iconPath, true, true, 0, 0);
		}
		
		return convertView;
	}
}
