/*
 * Checks the contacts list as the proxy account 13800000003. It covers ordering, keyword
 * filtering, dialing that also logs the call to the backend, and the letter index selecting a
 * group. open starts the list with an opt extra and waits for rows; names joins every row's name
 * in adapter order.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsTest extends AppTestBase {
	private ContactsListActivity contacts;
	private ListView list;

	@Before
	public void loginProxy() throws Exception {
		login("13800000003", "proxy123");
	}

	private void open(int opt) throws Exception {
		contacts = Robolectric.buildActivity(ContactsListActivity.class, new Intent().putExtra("opt", opt)).setup().get();
		list = (ListView) contacts.findViewById(R.id.listview_activity_contacts_list);
		waitFor("the contacts", () -> list.getAdapter().getCount() > 0);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((TextView) row(i).findViewById(R.id.tvName_contacts_listitem_layout)).getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void sortedSearchAndCall() throws Exception {
		open(1);
		assertEquals("客户通讯录", ((TextView) contacts.findViewById(R.id.tvCenter_common_title_layout)).getText().toString());
		assertEquals("李四 张三 赵六", names());
		EditText keyword = (EditText) contacts.findViewById(R.id.etKeyword_activity_contacts_list);
		// The Latin keyword zhao matches only the Chinese name 赵六, so filtering also matches a
		// romanised form of the name.
		keyword.setText("zhao");
		assertEquals("赵六", names());
		// The call icon starts ACTION_DIAL with the contact's number and posts a call log carrying
		// proxyId 301.
		row(0).findViewById(R.id.ivCall_contacts_listitem_layout).performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13500000002", dial.getDataString());
		final JsonArray logs = backend.data.getAsJsonArray("callLogs");
		waitFor("the call log", () -> logs.size() == 1);
		assertEquals("301", logs.get(0).getAsJsonObject().get("proxyId").getAsString());
		assertEquals("13500000002", logs.get(0).getAsJsonObject().get("phoneNumber").getAsString());
		// A whitespace-only keyword counts as no filter and restores all 3 rows.
		keyword.setText(" ");
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void letterIndexSelectsGroup() throws Exception {
		// Swaps in three proxy-301 contacts whose jpname values differ in case; the finally
		// restores the seed even if open fails.
		JsonArray seed = backend.data.getAsJsonArray("contacts"), mine = new JsonArray();
		for (String jp : new String[] { "ZS", "LS", "ww" }) {
			JsonObject c = new JsonObject();
			c.addProperty("proxyId", "301");
			c.addProperty("type", "1");
			c.addProperty("linkman", jp);
			c.addProperty("phone", "13500000000");
			c.addProperty("jpname", jp);
			mine.add(c);
		}
		backend.data.add("contacts", mine);
		try {
			open(1);
		} finally {
			backend.data.add("contacts", seed);
		}
		// LS, ww, ZS shows the order ignores letter case.
		assertEquals("LS ww ZS", names());
		View letters = contacts.findViewById(R.id.letterListview_activity_contacts_list);
		// Touches at two fractions of the index view's height; both leave list row 1 selected.
		touch(letters, 23.5f / 27);
		assertEquals(1, list.getSelectedItemPosition());
		touch(letters, 1.5f / 27);
		assertEquals(1, list.getSelectedItemPosition());
	}

	/**
	 * Sends a down and an up event at x 5, then idles the main looper so any selection the index
	 * posts gets applied.
	 */
	private static void touch(View letters, float at) {
		long now = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * at, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, letters.getHeight() * at, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
