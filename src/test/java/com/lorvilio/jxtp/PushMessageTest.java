/*
 * Feeds push messages into PushAgent.onMessage and checks how the app stores them per user in
 * PushMsgDao, broadcasts each stored one, and keeps a notification up to date. It also checks how
 * the message screens list, open and delete them. setUp clears the message table and captures the
 * shadow notification manager before each test; start() logs in the customer and builds
 * MainActivity before anything is pushed. The notification at index 0 follows the unread count:
 * two unread show a count, one shows that message's desc, and none removes it.
 */
package com.lorvilio.jxtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.db.PushMsgDao;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class PushMessageTest extends AppTestBase {
	private Application app;
	private ShadowNotificationManager notes;
	private PushMsgDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		dao = new PushMsgDao(app);
		// clearMsg empties the table for every user, so rows left by earlier tests don't change
		// the counts below.
		dao.clearMsg();
	}

	@Test
	public void pushedMessageIsStoredNotifiedListedOpenedAndDeleted() throws Exception {
		start();
		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview_activity_message_list);
		push("m1", "订单已确认", "1");
		// The list screen is already open when the push arrives, so its adapter must refresh by
		// itself.
		waitFor("the list to refresh", () -> list.getAdapter().getCount() == 1);
		// The message is stored under userId "3", the customer logged in by start().
		long id = dao.getAllMessage("3").get(0)._id;
		// Each stored message is broadcast with its database row id as the "id" extra.
		assertEquals(id, broadcasts().get(0).getLongExtra("id", -1));
		Notification n = notes.getNotification(0);
		// A type "1" push gives the order ticker text, and the title becomes the notification
		// title.
		assertEquals("订单消息", n.tickerText.toString());
		assertEquals("订单已确认", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		list.performItemClick(null, 0, 0);
		MessageDetailActivity detail = follow(screen, MessageDetailActivity.class);
		assertEquals("订单已确认", ((TextView) detail.findViewById(R.id.tvTitle_activity_message_detail)).getText().toString());
		assertEquals("desc m1", ((TextView) detail.findViewById(R.id.tvDesc_activity_message_detail)).getText().toString());
		// Opening the message from the list marks its row read.
		assertEquals(1, dao.getMessageById(id).isRead);
		// The notification's content intent opens the detail screen with the row id as "_id".
		n.contentIntent.send();
		shadowOf(getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getLongExtra("_id", 0));
		deleteFirst(list);
		assertEquals(0, list.getAdapter().getCount());
		assertNull(dao.getMessageById(id));
		// Deleting the last message leaves no notification.
		assertEquals("notification left after its message was read", 0, notes.size());
	}

	@Test
	public void notificationCountsUnreadAndLoggedOutPushIsDropped() throws Exception {
		start();
		push("m1", "系统维护", "0");
		push("m2", "订单已取消", "1");
		waitFor("two messages", () -> dao.getAllMessage("3").size() == 2);
		Notification n = notes.getNotification(0);
		// Two unread messages show the count text.
		assertEquals("2条未读商城消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		long first = broadcasts().get(0).getLongExtra("id", -1);
		// Opening the first message as detail marks it read, so the notification falls back to the
		// remaining message's desc and no longer requests sound.
		Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("_id", first)).setup();
		n = notes.getNotification(0);
		assertEquals("desc m2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		// With no logged-in user the push is dropped: no broadcast is sent and no row is stored.
		CommonData.mUserInfo = null;
		push("m3", "无人接收", "1");
		shadowOf(getMainLooper()).idle();
		assertEquals(2, broadcasts().size());
		assertEquals(2, dao.getAllMessage("3").size());
	}

	@Test
	public void deletingUnreadMessagesRemovesTheirNotification() throws Exception {
		start();
		push("m1", "系统维护", "0");
		push("m2", "订单已取消", "1");
		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview_activity_message_list);
		assertEquals(2, list.getAdapter().getCount());
		deleteFirst(list);
		// Deleting the first row leaves one unread message, whose desc the notification then
		// shows.
		assertEquals("desc m1", notes.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		deleteFirst(list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, notes.size());
	}

	@Test
	public void daoKeepsMessagesPerUserNewestFirst() {
		CommonData.mUserInfo = null;
		// Saving with no logged-in user returns -1 and stores nothing.
		assertEquals(-1, dao.save(msg("x", 1)));
		CommonData.mUserInfo = new UserInfo();
		CommonData.mUserInfo.userId = "7";
		// Rows are keyed by the saving user's id; user 7 saves times 100, 300 and 200, and user 8
		// saves 400.
		long a = dao.save(msg("a", 100));
		dao.save(msg("b", 300));
		dao.save(msg("c", 200));
		CommonData.mUserInfo.userId = "8";
		dao.save(msg("d", 400));
		List<String> titles = new ArrayList<>();
		for (MessageInfo m : dao.getAllMessage("7"))
			titles.add(m.title);
		// getAllMessage returns one user's rows by time descending: 300, 200, 100 gives b, c, a,
		// and user 8's d is left out.
		assertEquals("[b, c, a]", titles.toString());
		MessageInfo m = dao.getMessageById(a);
		// id is the message's own id field, separate from the row id a returned by save.
		assertEquals("a", m.id);
		assertEquals(0, m.isRead);
		dao.setMsgReaded(a);
		assertEquals(1, dao.getMessageById(a).isRead);
		// delMsgById returns the number of rows removed, so a second delete returns 0.
		assertEquals(1, dao.delMsgById(a));
		assertEquals(0, dao.delMsgById(a));
		dao.clearMsg();
		assertEquals(0, dao.getAllMessage("8").size());
	}

	private void start() throws Exception {
		ShadowToast.reset();
		login("13800000005", "user1234");
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private void push(String id, String title, String type) {
		// Builds the JSON payload by concatenation; desc is "desc " plus the id, and the ids and
		// titles used here contain no quotes.
		PushAgent.getInstance(app).onMessage(new UMessage("{\"id\":\"" + id + "\",\"title\":\"" + title
				+ "\",\"desc\":\"desc " + id + "\",\"type\":\"" + type + "\",\"time\":" + System.currentTimeMillis() + "}"));
		// Runs the work that the push posted to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	private static void deleteFirst(ListView list) {
		// Builds row 0's view and clicks its delete view, without any swipe.
		list.getAdapter().getView(0, null, list).findViewById(R.id.view_compat_slide_view_merge).performClick();
	}

	private List<Intent> broadcasts() {
		List<Intent> r = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("ACTION_RECEIVE_UMENG_MESSAGE".equals(i.getAction()))
				r.add(i);
		return r;
	}

	private static MessageInfo msg(String title, long time) {
		MessageInfo m = new MessageInfo();
		// id and title get the same string, so the titles in the assertions also identify the
		// rows.
		m.id = title;
		m.title = title;
		m.time = time;
		return m;
	}
}
