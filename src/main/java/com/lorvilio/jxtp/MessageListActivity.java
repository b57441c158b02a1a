/*
 * Shows the current user's stored push messages in a list, opens a detail screen on tap and
 * deletes a message through the compat click callback. onCreate opens the DAO, wires the adapter,
 * loads the rows, then registers a receiver that reloads when the matching broadcast arrives.
 * mListData is the one list shared with the adapter, so refreshes and deletes change it in place
 * and then notify the adapter. onDestroy unregisters the receiver and closes the database.
 */
package com.lorvilio.jxtp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvilio.jxtp.adapter.MessageAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.db.PushMsgDao;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.notification.NotificationApp;
import com.lorvilio.jxtp.view.CompatAdapter;
import com.lorvilio.jxtp.view.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompatAdapter.OnClickCompatListener
{
	private List<MessageInfo> mListData = new ArrayList<MessageInfo>();
	private MessageAdapter mAdapter;
	private ListViewCompat mListView;
	private BroadcastReceiver mBroadcastReceiver;
	private PushMsgDao mPushMsgDao;
	
	protected void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_message_list);
		
		mPushMsgDao = new PushMsgDao(this);
		
		// The adapter holds this same list instance, so mListData must only be cleared and
		// refilled, never reassigned.
		mAdapter = new MessageAdapter(this, mListData);
		initView();
		
		refreshData();
		
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent )
			{
				if("ACTION_RECEIVE_UMENG_MESSAGE".equals(intent.getAction()))
				{
					refreshData();
				}
			}
		};
		registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_RECEIVE_UMENG_MESSAGE"));
	}
	
	private void initView()
	{
		setDefaultLeftMenuClickListener();
		setTitle("\u6211\u7684\u6d88\u606f");
		
		mListView = (ListViewCompat) findViewById(R.id.listview_activity_message_list);
		mListView.setEmptyView(findViewById(R.id.list_empty_view));
		mListView.setOnItemClickListener(this);
		mAdapter.setOnClickCompatListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent(this, MessageDetailActivity.class);
		intent.putExtra("_id", mListData.get(position)._id);
		startActivity(intent);
	}

	@Override
	public void onClickCompat(int position)
	{
		int result = mPushMsgDao.delMsgById(mListData.get(position)._id);
		// Only a positive count of deleted rows touches the notification and the list; on zero the
		// list stays as it is, matching the database.
		if(result > 0)
		{
			// The notification key is the id as a string, so _id 42 becomes "42"; this runs before
			// remove(position), which would shift another item into that index.
			App.getInstance().removeNotification(NotificationApp.NotificationModule.MESSAGE, String.valueOf(mListData.get(position)._id));
			mListData.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshData()
	{
		List<MessageInfo> result = mPushMsgDao.getAllMessage(CommonData.mUserInfo.userId);
		// A null result keeps the old rows, while an empty non-null result clears them and lets
		// the empty view show.
		if(result != null)
		{
			mListData.clear();
			mListData.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onDestroy()
	{
		// Unregistering first means no further broadcast can reach refreshData after the DAO is
		// closed.
		unregisterReceiver(mBroadcastReceiver);
		mPushMsgDao.closeDB();
		super.onDestroy();
	}
}
