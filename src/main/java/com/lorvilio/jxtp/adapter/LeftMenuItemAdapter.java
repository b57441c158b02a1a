/*
 * Supplies a fixed two-level side menu to an expandable list: two groups built in the constructor,
 * with three and two child entries. Group and child views are inflated fresh on each call rather
 * than reused from convertView. The first child of the first group carries a checkbox whose state
 * is read from a stored preference, so it reflects that preference each time the row is drawn.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuItemAdapter extends BaseExpandableListAdapter {

	/**
	 * The order of groups here fixes the positions that getGroupView uses for icons and
	 * getChildView uses for the checkbox.
	 */
	private List<MenuItem> mListItem = new ArrayList<LeftMenuItemAdapter.MenuItem>();

	private Context mContext;
	private SharedPreferencesUtil mPreferencesUtil;
	
	public LeftMenuItemAdapter(Context cxt) {
		mContext = cxt;

		mPreferencesUtil=new SharedPreferencesUtil(cxt);
		
		mListItem.add(new MenuItem("系统设置", "消息提醒","清除缓存","版本更新"));
		mListItem.add(new MenuItem("关于我们", "太平树","服务协议"));
	}

	@Override
	public int getGroupCount() {
		return mListItem.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mListItem.get(groupPosition).subItems.length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return mListItem.get(groupPosition).name;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return mListItem.get(groupPosition).subItems[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, which works only because hasStableIds returns false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.left_menu_group_item_layout,null);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon_left_menu_group_item_layout);
		TextView tvName = (TextView) view.findViewById(R.id.tvName_left_menu_group_item_layout);
		
		// Icons are chosen by position, so adding or reordering groups in the constructor needs
		// matching changes here.
		if(groupPosition==0){
			ivIcon.setImageResource(R.drawable.left_menu_dh_sz);
		}else if(groupPosition==1){
			ivIcon.setImageResource(R.drawable.left_menu_dh_gywm);
		}
		
		tvName.setText(getGroup(groupPosition));
		// Expanded groups get a flat background color; collapsed ones use the selector drawable
		// for press feedback.
		if (isExpanded){
			view.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
		}else{
			view.setBackgroundResource(R.drawable.listview_item_selector);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.left_menu_child_item_layout, null);
		TextView tvName = (TextView) view.findViewById(R.id.tvName_left_menu_child_item_layout);
		CheckBox chkBox = (CheckBox) view.findViewById(R.id.chkBox_left_menu_child_item_layout);
		tvName.setText(getChild(groupPosition, childPosition));
		if(groupPosition==0&&childPosition==0){
			chkBox.setVisibility(View.VISIBLE);
			// An empty stored value counts as switched on, so the box stays checked until
			// something non-empty is saved under Push_Msg_toggle.
			chkBox.setChecked(TextUtils.isEmpty(mPreferencesUtil.getCacheData(SharedPreferencesUtil.Key.Push_Msg_toggle)));
		}else{
			chkBox.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds one group's title and its child titles; the length of the varargs array sets the child
	 * count.
	 */
	private final class MenuItem {
		public String name;
		public String[] subItems;
		
		public MenuItem(String name, String... subItems) {
			this.name = name;
			this.subItems = subItems;
		}
	}
}
