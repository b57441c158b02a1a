/*
 * Shows one saved push message, chosen by the "_id" extra that MainActivity puts in its
 * notification bundle. It loads the row, marks it read and then clears the matching status-bar
 * notification.
 */
package com.lorvilio.jxtp;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.lorvilio.jxtp.db.PushMsgDao;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.notification.NotificationApp;

public class MessageDetailActivity extends BaseActivity {
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvDesc;

    private long msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // A missing extra gives 0, so the lookup may find no row and the views stay empty.
        msgId = getIntent().getLongExtra("_id", 0);
        initView();
        loadMsg();
    }

    private void initView() {
        setDefaultLeftMenuClickListener();
        setTitle("消息详情");
        mTvTitle = (TextView) findViewById(R.id.tvTitle_activity_message_detail);
        mTvTime = (TextView) findViewById(R.id.tvTime_activity_message_detail);
        mTvDesc = (TextView) findViewById(R.id.tvDesc_activity_message_detail);
    }

    private void loadMsg() {
        PushMsgDao dao = new PushMsgDao(this);
        MessageInfo msgInfo = dao.getMessageById(msgId);
        // The message is marked read before the null check, even when the lookup found no row.
        dao.setMsgReaded(msgId);
        if (msgInfo != null) {
            mTvTitle.setText(msgInfo.title);
            mTvTime.setText(DateUtils.getRelativeTimeSpanString(msgInfo.time));
            mTvDesc.setText(msgInfo.desc);
            // The key is the row id as a string, matching the key MainActivity used when it posted
            // the notification.
            App.getInstance().removeNotification(NotificationApp.NotificationModule.MESSAGE, String.valueOf(msgInfo._id));
        }
        dao.closeDB();
    }
}
