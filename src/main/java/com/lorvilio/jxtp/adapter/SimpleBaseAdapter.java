package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：T 为数据类型，H 为行的 HolderView（保存在行 View 的 tag 中）
 */
public abstract class SimpleBaseAdapter<T, H> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mListData;

	public SimpleBaseAdapter(Context cxt, List<T> listData) {
		mContext = cxt;
		mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData.get(position);
	}

	/** 返回位置，调用方用它作为 mListData 的下标 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holderView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutResid(position), parent, false);
			holderView = findHolderView(convertView, position);
			convertView.setTag(holderView);
		} else {
			holderView = (H) convertView.getTag();
		}
		setHolderView(holderView, getItem(position), position);
		return convertView;
	}

	/** 行布局 */
	public abstract int getLayoutResid(int position);

	/** 从新建的行中取出控件 */
	public abstract H findHolderView(View convertView, int position);

	/** 把数据显示到行上 */
	public abstract void setHolderView(H holderView, T objItem, int position);
}
