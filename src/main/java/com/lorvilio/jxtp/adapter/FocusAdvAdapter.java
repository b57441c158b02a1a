package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.AdvInfo;

import java.util.List;

/**
 * 首页焦点广告，每页显示一个广告的图片
 */
public class FocusAdvAdapter extends PagerAdapter {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private List<AdvInfo> mListData;
	private Context mContext;
	private AQuery mAQuery;
	private OnItemClickListener mOnItemClickListener;

	public FocusAdvAdapter(List<AdvInfo> listData, Context cxt) {
		mListData = listData;
		mContext = cxt;
		mAQuery = new AQuery(cxt);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.focus_adv_item_layout, container, false);
		ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg_focus_adv_item_layout);
		mAQuery.id(ivImg).image(mListData.get(position).path, true, true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
