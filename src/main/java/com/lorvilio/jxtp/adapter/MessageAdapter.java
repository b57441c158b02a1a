/*
 * Adapts a list of messages to rows with a type icon, a title, a relative time and a description.
 * It extends CompatAdapter and supplies both an item layout and a separate compat layout by id.
 * setView fills a given row and caches its views in a HolderView stored as the view's tag, so
 * later binds skip findViewById.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.view.CompatAdapter;

import java.util.List;

public class MessageAdapter extends CompatAdapter {

	private List<MessageInfo> mListData;

	public MessageAdapter(Context cxt,List<MessageInfo> listData) {
		super(cxt);
		mListData=listData;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mListData==null?0:mListData.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewResid(int position) {
		return R.layout.message_listitem_layout;
	}

	@Override
	public int getCompatViewResid(int position) {
		return R.layout.message_compat_layout;
	}

	@Override
	public void setView(int position, View convertView) {
		// A row without a tag has not been bound yet, so its holder is built once and attached.
		HolderView holderView=(HolderView)convertView.getTag();
		
		if(holderView==null){
			holderView=new HolderView();
			holderView.ivType=(ImageView)convertView.findViewById(R.id.ivType_message_listitem_layout);
			holderView.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle_message_listitem_layout);
			holderView.tvTime=(TextView)convertView.findViewById(R.id.tvTime_message_listitem_layout);
			holderView.tvDesc=(TextView)convertView.findViewById(R.id.tvDesc_message_listitem_layout);
			convertView.setTag(holderView);
		}
		
		MessageInfo itemObj=getItem(position);
		
		// Type "0" gets the system icon and "1" the order icon; other types set no icon here.
		if("0".equals(itemObj.type)){
			holderView.ivType.setImageResource(R.drawable.message_sys);
		}else if("1".equals(itemObj.type)){
			holderView.ivType.setImageResource(R.drawable.message_order);
		}
		
		holderView.tvTitle.setText(itemObj.title);
		// time is read as milliseconds since the epoch and shown relative to now; a value from
		// five minutes ago shows as "5 minutes ago".
		holderView.tvTime.setText(DateUtils.getRelativeTimeSpanString(itemObj.time));
		holderView.tvDesc.setText(itemObj.desc);
	}

	public class HolderView {
		public ImageView ivType;
		public TextView tvTitle,tvTime ,tvDesc ;
	}
	
}
