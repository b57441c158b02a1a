/*
 * Keeps an ordered list of pending items for each notification module and shows one system
 * notification per module, using the module's ordinal as its id. launchNotification appends the
 * item, moving an existing item with the same tag to the end. It then builds a broadcast intent
 * carrying the item's target, module and tag, and posts the notification. removeNotification drops
 * the item by tag, then either reposts the newest remaining item without sound or cancels the
 * module's notification. The static app field is set in onCreate, and the broadcast receiver
 * reaches removeNotification through it.
 */
package com.lorvilio.jxtp.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.lorvilio.jxtp.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class NotificationApp extends Application {

    /**
     * Insertion-ordered map from each module to its items, oldest first; the last element is the
     * most recently launched item.
     */
    private Map<NotificationModule, LinkedList<NotificationItem>> notificationItems = new LinkedHashMap<NotificationModule, LinkedList<NotificationItem>>();
    
    public static NotificationApp app;
    
	/**
	 * Each constant carries the format used when a module has more than one pending item; it takes
	 * the item count first and the app name second.
	 */
	public enum NotificationModule {
		MESSAGE("%d条未读%s消息");

		String value;

		private NotificationModule(String value) {
			this.value = value;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
	
	/**
	 * The tag is written into the item before it is appended because equality is by tag, so
	 * launching a second item with the same tag replaces the first in the list instead of adding
	 * another.
	 */
	public void launchNotification(NotificationModule m, String tag,NotificationItem item) {
		item.tag = tag;
		appendNotification(m,item);
		Notification notification = new Notification();
		Intent intent = new Intent("com.test.notification.Notification_Receiver");
		try {
			intent.putExtra("witchConstruction", item.getWitchConstruction());
			if (item.getWitchConstruction() == 1) {
				intent.putExtra("pendingClass", item.pendingClass);
			} else if (item.getWitchConstruction() == 2) {
				intent.putExtra("pendingAction", item.pendingAction);
			}
			if (item.bundle != null) {
				intent.putExtras(item.bundle);
			}
			// The enum is Serializable, so it travels as an extra and the receiver casts it back.
			intent.putExtra("m", m);
			intent.putExtra("tag", tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request code 1 with FLAG_UPDATE_CURRENT and the same action every time means all
		// launches share one PendingIntent whose extras are replaced by the latest ones, so a tap
		// carries the newest item's target.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.icon = item.iconRes == -1 ? R.drawable.ic_launcher : item.iconRes;
		notification.tickerText = item.tickerText;
		LinkedList<NotificationItem> list = notificationItems.get(m);
		// With one pending item its own text is shown; with more, the text becomes the module
		// summary, e.g. three items fill the format with 3 and the app name.
		if (list.size() ==1) {
			notification.setLatestEventInfo(this, item.contentTitle, item.contentText, pendingIntent);
		} else {
			notification.setLatestEventInfo(this, item.contentTitle, String.format(m.value, list.size(),getString(R.string.app_name)), pendingIntent);
		}
		if (item.sound) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The module ordinal is the notification id, so each launch replaces the module's single
		// visible notification.
		notificationManager.notify(m.ordinal(), notification);
	}
	
	public void removeNotification(NotificationModule m,String tag) {
		LinkedList<NotificationItem> list = notificationItems.get(m);
		if (list == null || list.isEmpty()) {
			return;
		}
		// The probe matches any item with the same tag, since equals compares tags only; a null
		// tag matches nothing, so nothing is removed.
		NotificationItem temp = new NotificationItem(null, null, null, "");
		temp.tag = tag;
		list.remove(temp);
		// Reposting the newest remaining item with sound off refreshes the count text without
		// another alert.
		if (!list.isEmpty()) {
			NotificationItem item = list.getLast();
			item.sound = false;
			launchNotification(m,item.tag,item);
		} else {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(m.ordinal());
		}
	}
	
	/**
	 * Creates the module's list on first use; removing an equal item before adding keeps one item
	 * per non-null tag and puts the new one last.
	 */
	private void appendNotification(NotificationModule m,NotificationItem item) {
		LinkedList<NotificationItem> list;
		if (notificationItems.containsKey(m)) {
			list = notificationItems.get(m);
		} else {
			list = new LinkedList<NotificationItem>();
		}
		if (list.contains(item)) {
			list.remove(item);
		}
		list.add(item);
		notificationItems.put(m, list);
	}

}
