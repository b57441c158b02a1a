package com.lorvilio.jxtp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lorvilio.jxtp.R;

/**
 * ListViewCompat 的适配器：每行由内容布局和其右侧的侧滑布局（如删除）组成，
 * 点击侧滑布局回调 OnClickCompatListener
 */
public abstract class CompatAdapter extends BaseAdapter {

	public interface OnClickCompatListener {
		void onClickCompat(int position);
	}

	private Context mContext;
	private OnClickCompatListener mOnClickCompatListener;

	public CompatAdapter(Context cxt) {
		mContext = cxt;
	}

	public void setOnClickCompatListener(OnClickCompatListener listener) {
		mOnClickCompatListener = listener;
	}

	/** 行内容布局 */
	public abstract int getItemViewResid(int position);

	/** 侧滑出的布局 */
	public abstract int getCompatViewResid(int position);

	/** 把数据显示到内容布局上 */
	public abstract void setView(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = new FrameLayout(mContext);
			inflater.inflate(R.layout.slide_view_merge, (ViewGroup) convertView, true);
			inflater.inflate(getItemViewResid(position),
					(ViewGroup) convertView.findViewById(R.id.view_content_slide_view_merge), true);
			View compat = convertView.findViewById(R.id.view_compat_slide_view_merge);
			inflater.inflate(getCompatViewResid(position), (ViewGroup) compat, true);
			compat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickCompatListener != null) {
						mOnClickCompatListener.onClickCompat((Integer) v.getTag());
					}
				}
			});
		}
		// 复用的行先收起
		ListViewCompat.slide(convertView, 0);
		convertView.findViewById(R.id.view_compat_slide_view_merge).setTag(position);
		ViewGroup content = (ViewGroup) convertView.findViewById(R.id.view_content_slide_view_merge);
		setView(position, content.getChildAt(0));
		return convertView;
	}
}
