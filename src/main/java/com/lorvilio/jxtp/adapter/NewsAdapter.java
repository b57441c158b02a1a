/*
 * Binds news items to one row layout that holds a big-image area and a small-image area, and shows
 * only one of them per item. The constructor measures the screen once to fix the big image's
 * height. findHolderView applies that height when it looks up a row's views. setHolderView picks
 * the area by showType and loads the image and description into it, with AQuery using memory and
 * file caching.
 */
package com.lorvilio.jxtp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.NewsInfo;

import java.util.List;

public class NewsAdapter extends SimpleBaseAdapter<NewsInfo, NewsAdapter.HolderView>
{
	/**
	 * Height in pixels for the big image. It is fixed at construction as half of the screen width,
	 * less twice the dp5 dimension.
	 */
	private int mImgHeight;
	private AQuery mAQuery;
	
	public NewsAdapter(Context cxt, List<NewsInfo> listData)
	{
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mImgHeight = dm.widthPixels - cxt.getResources().getDimensionPixelSize(R.dimen.dp5) * 2; 		//图片的宽度
		// Example: a 1080 px wide screen and a dp5 of 15 px give (1080 - 30) / 2 = 525 px.
		mImgHeight /= 2;
	}

	@Override
	public HolderView findHolderView(View convertView, int position)
	{
		HolderView holderView = new HolderView();
		holderView.vShowAreaBig = convertView.findViewById(R.id.rlShowTypeBig_news_listitem_layout);
		holderView.vShowAreaSmall = convertView.findViewById(R.id.llShowTypeSmall_news_listitem_layout);
		holderView.ivImgBig = (ImageView) convertView.findViewById(R.id.ivImgBig_news_listitem_layout);
		holderView.ivImgSmall = (ImageView) convertView.findViewById(R.id.ivImgSmall_news_listitem_layout);
		holderView.tvContentBig = (TextView) convertView.findViewById(R.id.tvContentBig_news_listitem_layout);
		holderView.tvContentSmall = (TextView) convertView.findViewById(R.id.tvContentSmall_news_listitem_layout);
		
		// The layout's params are kept but take mImgHeight as their height. The cast assumes the
		// big image sits in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderView.ivImgBig.getLayoutParams();
		// A view without layout params gets new ones that fill the parent's width.
		if(params == null)
		{
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImgHeight);
		}
		params.height = mImgHeight;
		holderView.ivImgBig.setLayoutParams(params);
		
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, NewsInfo objItem, int position)
	{
		// Only showType 1 uses the big area, and every other value, including unknown ones, falls
		// to the small area. Each branch sets the visibility of both areas, so a holder that last
		// showed the other type still ends with exactly one visible area.
		if(objItem.showType==1)//大图
		{
			holderView.vShowAreaBig.setVisibility(View.VISIBLE);
			holderView.vShowAreaSmall.setVisibility(View.GONE);
			
			mAQuery.id(holderView.ivImgBig).image(objItem.img, true, true);
			holderView.tvContentBig.setText(objItem.desc);
		}
		else//小图
		{
			holderView.vShowAreaBig.setVisibility(View.GONE);
			holderView.vShowAreaSmall.setVisibility(View.VISIBLE);
			
			mAQuery.id(holderView.ivImgSmall).image(objItem.img, true, true);
			holderView.tvContentSmall.setText(objItem.desc);
		}
	}
	
	@Override
	public int getLayoutResid(int position)
	{
		return R.layout.news_listitem_layout;
	}

	public class HolderView
	{
		public View vShowAreaBig;
		public View vShowAreaSmall;
		public ImageView ivImgBig;
		public ImageView ivImgSmall;
		public TextView tvContentBig;
		public TextView tvContentSmall;
	}
}
