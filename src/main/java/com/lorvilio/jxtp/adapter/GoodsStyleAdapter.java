/*
 * Shows the values of one goods style as checkboxes and keeps at most one checked. Clicking a box
 * records its position as the checked one, or clears it, then rebinds every row so the others
 * uncheck. It then reports the style name and the chosen value to the listener given to
 * setCheckListener, or an empty string when the box was unchecked.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.lorvilio.jxtp.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsStyleAdapter extends SimpleBaseAdapter<String, CheckBox> {

	public interface OnStyleCheckListener {
		void onStyleCheck(String styleName, String value);
	}

	/**
	 * Holds one flag per item. When none are passed and the data is non-null, the list is built as
	 * all false, so three values give [false, false, false].
	 */
	private List<Boolean> mListDisable;

	public GoodsStyleAdapter(Context cxt, List<String> listData, List<Boolean> enables) {
		super(cxt, listData);
		this.mListDisable = enables;
		if (mListDisable == null && listData != null) {
			mListDisable = new ArrayList<Boolean>();
			for (int i = 0; i < listData.size(); i++) {
				mListDisable.add(false);
			}
		}
	}

	private String mStyleName;
	/**
	 * -1 means no value is checked.
	 */
	private int mCheckedPosition = -1;
	private OnStyleCheckListener mCheckListener;

	public void setCheckListener(String styleName, OnStyleCheckListener listener) {
		mStyleName = styleName;
		mCheckListener = listener;
	}

	public List<Boolean> getListDisable() {
		return mListDisable;
	}

	public List<String> getListData() {
		return mListData;
	}

	@Override
	public CheckBox findHolderView(View convertView, int position) {
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkStyleValue_goods_style_item_layout);
		return checkBox;
	}

	@Override
	public void setHolderView(final CheckBox checkBox, final String objItem,final int position) {
		checkBox.setText(objItem);
		checkBox.setChecked(position == mCheckedPosition);

		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked gives
				// the new state. notifyDataSetChanged then redraws all rows against
				// mCheckedPosition.
				mCheckedPosition = (checkBox.isChecked() ? position : -1);
				notifyDataSetChanged();
				if (mCheckListener != null) {
					String value = (checkBox.isChecked() ? objItem : "");
					mCheckListener.onStyleCheck(mStyleName, value);
				}
			}
		});
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.goods_style_item_layout;
	}

}
