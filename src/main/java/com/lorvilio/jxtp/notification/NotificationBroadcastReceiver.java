/*
 * Handles the broadcast sent when a notification is tapped. It builds an activity intent from the
 * target recorded by the item's constructor kind (1 for a class, 2 for an action) and copies all
 * extras onto it. It then tells NotificationApp to drop that item by module and tag, and starts
 * the activity in a new task.
 */
package com.lorvilio.jxtp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	//启动通知的广播接收器
	@Override
	public void onReceive(Context context, Intent intent) {
		//对于不同构造的NotificationItem的几种处理
		int witchConstruction  = intent.getIntExtra("witchConstruction", -1);
		Intent activityIntent = null;
		if(witchConstruction == 1){
			Class<?> pendingClass = (Class<?>) intent.getSerializableExtra("pendingClass");
			activityIntent = new Intent(context, pendingClass);
		}else if(witchConstruction == 2){
			String pendingAction = intent.getStringExtra("pendingAction");
			activityIntent = new Intent(pendingAction);
		}
		// All incoming extras, including the bookkeeping keys witchConstruction, m and tag, are
		// passed on to the activity.
		if (intent.getExtras() != null) {
			activityIntent.putExtras(intent.getExtras());
		}

		NotificationApp.NotificationModule m = (NotificationApp.NotificationModule) intent.getSerializableExtra("m");
		String tag = intent.getStringExtra("tag");
		NotificationApp.app.removeNotification(m,tag);
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// from an activity.
		activityIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.putExtra("notication", true);//标记该activity是从通知打开的
		context.startActivity(activityIntent);
	}

}
