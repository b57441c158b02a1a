/*
 * Drop-down popup that switches search between keyword mode and barcode mode using two radio
 * buttons. The constructor inflates the layout and wires both buttons to this listener.
 * setSearchType marks the current mode before or while showing, and tapping a button closes the
 * popup and reports the chosen code to the optional listener.
 */
package com.lorvilio.jxtp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.lorvilio.jxtp.R;

//切换搜索模式
public class SearchTypePopupView implements View.OnClickListener {
	//pup弹出框
	private PopupWindow mPopupWindow;
	private RadioButton mRbtnType01;
	private RadioButton mRbtnType02;
	//接口
	private OnSearchTypeChangeListener mOnSearchTypeChangeListener;
	
	public void setOnSearchTypeChangeListener(OnSearchTypeChangeListener onSearchTypeChangeListener){
		this.mOnSearchTypeChangeListener=onSearchTypeChangeListener;
	}

	public SearchTypePopupView(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.search_type_popupview_layout, null);
		mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Reusing the content view's own background as the window background keeps the popup's
		// look. setFocusable makes the popup take input focus.
		mPopupWindow.setBackgroundDrawable(contentView.getBackground());
		mPopupWindow.setFocusable(true);
		mRbtnType01 = (RadioButton) contentView.findViewById(R.id.rBtnType01_search_type_popupview_layout);
		mRbtnType02 = (RadioButton) contentView.findViewById(R.id.rBtnType02_search_type_popupview_layout);
		mRbtnType01.setOnClickListener(this);
		mRbtnType02.setOnClickListener(this);
	}
	//show
	public void showAsDropDown(View anchor){
		// The -8 x offset shifts the popup 8 pixels left of the anchor's left edge.
		mPopupWindow.showAsDropDown(anchor, -8, 0);
	}
	//setType
	public void setSearchType(int searchType){
		// Only 0 and 1 are mapped. Any other value leaves the check state as it was.
		if(searchType==0){
			mRbtnType01.setChecked(true);
		}else if(searchType==1){
			mRbtnType02.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.rBtnType01_search_type_popupview_layout) {
			//根据关键字搜索
			mPopupWindow.dismiss();
			
			// The listener is optional, so with none set a tap just closes the popup.
			if(mOnSearchTypeChangeListener!=null){
				mOnSearchTypeChangeListener.onSearchTypeChange(0);
			}
		}else if(v.getId()==R.id.rBtnType02_search_type_popupview_layout){
			//根据条形码
			mPopupWindow.dismiss();
			
			if(mOnSearchTypeChangeListener!=null){
				mOnSearchTypeChangeListener.onSearchTypeChange(1);
			}
		}
	}

	//切换搜索选项接口
	public interface OnSearchTypeChangeListener{
		/**
		 * The values passed are 0 for keyword/title search and 1 for barcode search, matching
		 * setSearchType's codes.
		 */
		void onSearchTypeChange(int searchType);//0标题1条形码
	}
}
