/*
 * Exercises the workbench tab of MainActivity, for a logged-out user and for three accounts in the
 * backend data. workbench logs in, builds MainActivity and clicks the second tab. click presses a
 * view, drains the main looper and returns the next started Intent, which is null when nothing was
 * started. assertStarts then compares that Intent by component class name. The tests check the
 * nickname, which screen each tile opens and with which extras, and that a shop user without a
 * proxy gets a hidden tile and a toast instead of a new screen.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WorkbenchTest extends AppTestBase {

	/**
	 * login runs before the activity is built, so MainActivity is created after the session
	 * exists. The idle lets the tab switch finish before views are looked up.
	 */
	private static MainActivity workbench(String phone, String password) throws Exception {
		login(phone, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rBtnTab02_activity_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Intent click(Activity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the Intent from Robolectric's queue, so each click call
		// sees only what that click started.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> type, Intent next) {
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	private static String nick(Activity main) {
		return ((TextView) main.findViewById(R.id.tvNick_activity_workbench)).getText().toString();
	}

	@Test
	public void loggedOutAsksForLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent login = click(main, R.id.rBtnTab02_activity_main);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertStarts(LoginActivity.class, login);
		// A cancelled login returns the user to the first tab, and no workbench view has been
		// added.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(checked(main, R.id.rBtnTab01_activity_main));
		assertNull(main.findViewById(R.id.tvNick_activity_workbench));
		login = click(main, R.id.rBtnTab02_activity_main);
		// The toast record is cleared so that later toast checks cannot be satisfied by the
		// earlier "please log in" toast. login then runs before the OK result is delivered.
		ShadowToast.reset();
		login("13800000005", "user1234");
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		// Drains the work that follows RESULT_OK so the workbench has filled in the nickname.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四", nick(main));
	}

	@Test
	public void customerWorkbench() throws Exception {
		MainActivity main = workbench("13800000005", "user1234");
		assertEquals("李四", nick(main));
		Intent dial = click(main, R.id.llPart01_activity_workbench);
		// For a customer, the first tile yields a dial Intent with a tel: URI rather than starting
		// an activity.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000003", dial.getDataString());
		assertStarts(CollectActivity.class, click(main, R.id.llPart02_activity_workbench));
		assertStarts(UpdatePwdActivity.class, click(main, R.id.llPart03_activity_workbench));
		assertStarts(UserInfoActivity.class, click(main, R.id.ivHead_activity_workbench));
		View content = main.findViewById(R.id.flContent_ativity_main);
		// The message icon sits in the shared title bar inside the content frame. It is clicked
		// directly, and the started Intent is read afterwards.
		content.findViewById(R.id.ivRight_common_title_layout).performClick();
		assertStarts(MessageListActivity.class, shadowOf(main).getNextStartedActivity());
		// This order-type link switches MainActivity to its fourth tab and the order fragment to
		// its third filter button.
		click(main, R.id.tvOrderType02_activity_workbench);
		assertTrue(checked(main, R.id.rBtnTab04_activity_main));
		assertTrue(checked(main, R.id.rBtn03_fragment_my_order));
		final ListView orders = (ListView) main.findViewById(R.id.listView_fragment_my_order);
		// The order list carries header views, so rows are counted on the wrapped adapter; exactly
		// one order is expected.
		waitFor("the order rows", () -> ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount() == 1);
	}

	@Test
	public void proxyWorkbench() throws Exception {
		MainActivity main = workbench("13800000003", "proxy123");
		assertEquals("售后", ((TextView) main.findViewById(R.id.tvOrderType03_activity_workbench)).getText().toString());
		// For a proxy, both tiles open ContactsListActivity and differ only by the opt extra: 2 -
		// i gives 2 for the first tile and 1 for the second. The default 0 would show that the
		// extra was missing.
		int[] parts = { R.id.llPart01_activity_workbench, R.id.llPart02_activity_workbench };
		for (int i = 0; i < 2; i++) {
			Intent next = click(main, parts[i]);
			assertStarts(ContactsListActivity.class, next);
			assertEquals(2 - i, next.getIntExtra("opt", 0));
		}
	}

	@Test
	public void shopWithoutProxy() throws Exception {
		// Edits the backend data before logging in: the second entry of users loses its proxyId.
		backend.data.getAsJsonArray("users").get(1).getAsJsonObject().remove("proxyId");
		MainActivity main = workbench("13800000004", "shop1234");
		assertEquals(View.GONE, main.findViewById(R.id.llPart02Area_activity_workbench).getVisibility());
		// No Intent is started; the click only shows a toast.
		assertNull(click(main, R.id.llPart01_activity_workbench));
		assertEquals("用户未设置代理人", ShadowToast.getTextOfLatestToast());
	}
}
