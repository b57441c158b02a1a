/*
 * Binds contact entries (head image, name, phone) to list rows and routes taps on each row's call
 * icon to an optional listener, along with that row's position. The base adapter holds the list;
 * this class supplies the row layout, finds the row's views and fills them.
 */
package com.lorvilio.jxtp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.mobile.ContactInfo;

import java.util.List;

public class ContactsListAdapter extends SimpleBaseAdapter<ContactInfo, ContactsListAdapter.HolderView> {

	public class HolderView{
		public ImageView ivHead,ivCall;
		public TextView tvName,tvPhone;
	}
	
	public interface OnCallButtonClickListener{
		void onCallButtonClick(View view, int position);
	}
	
	private OnCallButtonClickListener mButtonClickListener;
	
	public void setOnCallButtonClickListener(OnCallButtonClickListener mButtonClickListener) {
		this.mButtonClickListener = mButtonClickListener;
	}
	
	/**
	 * Only swaps the list reference; callers must refresh the list themselves for the new data to
	 * appear.
	 */
	public void setListData(List<ContactInfo> mListData) {
		this.mListData = mListData;
	}
	
	private AQuery aQuery;

	public ContactsListAdapter(Context cxt,List<ContactInfo> listData) {
		super(cxt,listData);
		aQuery=new AQuery(cxt);
	}
	
	@Override
	public HolderView findHolderView(View convertView,int position) {
		HolderView holderView=new HolderView();
		holderView.ivHead=(ImageView)convertView.findViewById(R.id.ivHead_contacts_listitem_layout);
		holderView.tvName=(TextView)convertView.findViewById(R.id.tvName_contacts_listitem_layout);
		holderView.tvPhone=(TextView)convertView.findViewById(R.id.tvPhone_contacts_listitem_layout);
		holderView.ivCall=(ImageView)convertView.findViewById(R.id.ivCall_contacts_listitem_layout);
		return holderView;
	}
	@Override
	public void setHolderView(HolderView holderView,ContactInfo objItem,final int position) {
		// AQuery loads the head image with memory and file caching on; the trailing zeros mean no
		// target-width downsampling and no fallback image.
		aQuery.id(holderView.ivHead).image(objItem.headUrl, true, true, 0, 0);
		holderView.tvName.setText(objItem.linkman);
		holderView.tvPhone.setText(objItem.phone);
		holderView.ivCall.setTag(position);
		// A new listener is attached on each bind, so a recycled row always reports the position
		// it currently shows. With no listener set, taps do nothing.
		holderView.ivCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mButtonClickListener!=null){
					mButtonClickListener.onCallButtonClick(v, position);
				}
			}
		});
	}
	
	@Override
	public int getLayoutResid(int position) {
		return R.layout.contacts_listitem_layou;
	}	
}
