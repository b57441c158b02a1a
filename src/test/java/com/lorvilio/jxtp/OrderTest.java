/*
 * Drives MainActivity's order screens through Robolectric against the seeded backend from
 * AppTestBase. Each test checks which order ids each tab lists, which buttons each row offers, and
 * how confirmed actions change the stored orders. Before each test the backend's "orders" array is
 * reloaded from seed.json. open() then logs in through the login-guarded main tab and waits for
 * four rows; tab(), button() and operate() read rows through the adapter that the list's header
 * adapter wraps. order() and state() read backend.data directly, so assertions see what the
 * backend stored rather than what the screen shows.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.ShopBackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvilio.jxtp.adapter.OrderListAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.OrderInfo;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.obvalin.aic.view.XListView;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestBase {
	/**
	 * Radio buttons of the order tabs, indexed by the tab number passed to tab(); tab 1 is also
	 * clicked directly to force a reload.
	 */
	private static final int[] TABS = { R.id.rBtn01_fragment_my_order, R.id.rBtn02_fragment_my_order,
			R.id.rBtn03_fragment_my_order, R.id.rBtn04_fragment_my_order };
	private MainActivity main;
	private XListView list;

	@Before
	public void resetOrders() throws Exception {
		// Only the "orders" array is reset from the seed resource, because tests confirm, cancel,
		// delete and append orders and the next test must start from the same four.
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				ShopBackend.class.getResourceAsStream("seed.json"), "UTF-8")).getAsJsonObject();
		// JsonObject.add replaces an existing member of the same name, so the previous test's
		// orders are dropped.
		backend.data.add("orders", seed.get("orders"));
	}

	@Test
	public void proxyConfirmsPendingOrder() throws Exception {
		open("13800000003", "proxy123");
		tab(1, 1);
		// After the dialog is confirmed the backend stores state "1" for order 1, and the
		// refreshed tab no longer lists it.
		operate(1, 1, "确认订单", "操作成功");
		assertEquals("1", state(1, "state"));
		assertTrue(ids().isEmpty());
	}

	@Test
	public void tabsAskStatesByRoleAndPage() throws Exception {
		open("13800000003", "proxy123");
		// The same account lists different orders on tabs 2 and 3, and another account lists a
		// different order on tab 3, so the requested states depend on both tab and role.
		tab(2, 2);
		tab(3, 4);
		as("13800000005", "user1234");
		tab(3, 3);
		// Adds 20 deep copies of order 1 with ids 100 to 119; they keep order 1's state and so
		// fall on the same tab. newest[i] is 119 - i, so the expected first page runs 119 down to
		// 100 and order 1 is pushed to page two.
		Integer[] newest = new Integer[20];
		for (int i = 0; i < 20; i++) {
			JsonObject o = order(1).deepCopy();
			o.addProperty("orderId", 100 + i);
			backend.data.getAsJsonArray("orders").add(o);
			newest[i] = 119 - i;
		}
		tab(1, newest);
		View footer = list.findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_content);
		// A visible footer after a full page of 20 means another page can be requested.
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Moving the selection to the second-to-last position is what requests page two here; no
		// footer tap is made.
		list.setSelection(list.getCount() - 2);
		waitFor("page two", () -> ids().size() == 21);
		assertEquals(1, (int) ids().get(20));
		// Page two held a single row, so the footer is hidden.
		assertEquals(View.GONE, footer.getVisibility());
		// Appending "/none" to the shared host sends the reload to a path the backend does not
		// serve; the toast is matched by prefix only.
		CommonData.SEVER_HOST += "/none";
		main.findViewById(TABS[1]).performClick();
		waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不支持的接口"));
		// The failed reload leaves the 21 rows already shown in place.
		assertEquals(21, ids().size());
	}

	@Test
	public void workbenchShortcutsListEachOrderOnce() throws Exception {
		open("13800000005", "user1234");
		// Alternating the two shortcuts three times checks that switching between them never shows
		// an order twice or mixes tabs.
		for (int i = 0; i < 3; i++) {
			shortcut(R.id.tvOrderType02_activity_workbench, 2);
			shortcut(R.id.tvOrderType03_activity_workbench, 3);
		}
	}

	/** Steps through each answer: the list may show only its old rows or the tab's orders. */
	private void shortcut(int id, Integer expected) throws Exception {
		// The shortcut views exist only on the workbench tab, so it is opened and waited for
		// before the lookup.
		main.findViewById(R.id.rBtnTab02_activity_main).performClick();
		waitFor("the workbench", () -> main.findViewById(id) != null);
		// before is captured before the click, and want is the single order id the shortcut's tab
		// should list.
		List<Integer> before = ids(), want = Arrays.asList(expected);
		main.findViewById(id).performClick();
		// Runs the main looper one task at a time for about one second and checks the list after
		// every task. A transient empty, duplicated or mixed list therefore fails at the task that
		// produced it; the 10 ms sleep between passes lets background work post more tasks.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10))
			while (!looper.isIdle()) {
				looper.runOneTask();
				assertTrue(ids().toString(), ids().equals(before) || ids().equals(want));
			}
		assertEquals(want, ids());
	}

	@Test
	public void roleButtonsOperateThroughDialog() throws Exception {
		open("13800000003", "proxy123");
		tab(1, 1);
		// The second button on this tab cancels, which the backend stores as state "3".
		operate(1, 2, "取消订单", "操作成功");
		assertEquals("3", state(1, "state"));
		// Setting tousu to "1" in the backend makes tab 3 list order 4 with a handling button;
		// handling stores "2", and the order then leaves that tab.
		order(4).addProperty("tousu", "1");
		tab(3, 4);
		operate(4, 1, "处理", "操作成功");
		assertEquals("2", state(4, "tousu"));
		assertTrue(ids().isEmpty());
		as("13800000004", "shop1234");
		tab(2, 2);
		operate(2, 1, "销单", "操作成功");
		assertEquals("2", state(2, "state"));
		as("13800000005", "user1234");
		// Tab 0 lists all four orders, newest first.
		tab(0, 4, 3, 2, 1);
		operate(1, 1, "删除订单", "操作成功");
		assertNull(order(1));
		assertEquals(Arrays.asList(4, 3, 2), ids());
		// The row still shows the delete label because the adapter keeps the state it loaded; only
		// the backend refuses, and the list keeps all three orders.
		order(3).addProperty("state", "0");
		operate(3, 1, "删除订单", "订单当前状态不能进行该操作");
		assertEquals(Arrays.asList(4, 3, 2), ids());
	}

	@Test
	public void customerEvaluatesAndComplains() throws Exception {
		open("13800000005", "user1234");
		tab(3, 3);
		// On this tab the first button of order 3 opens the evaluation screen and the second opens
		// the complaint screen.
		button(3, 1).performClick();
		CommentActivity comment = follow(main, CommentActivity.class);
		assertEquals("鲜果园", text(comment, R.id.tvShopName_activity_comment));
		((RatingBar) comment.findViewById(R.id.ratingBar_activity_comment)).setRating(4);
		comment.submit(null);
		waitFor("the evaluation", comment::isFinishing);
		// Submitting a rating of 4 stores state "4" and score 4.
		assertEquals("4", state(3, "state"));
		assertEquals(4, order(3).get("score").getAsInt());
		button(3, 2).performClick();
		final SuggestActivity suggest = follow(main, SuggestActivity.class);
		final RadioGroup items = (RadioGroup) suggest.findViewById(R.id.rGroup_activity_suggest);
		// The complaint items arrive after the screen is built, so the test waits for four radio
		// children. RadioGroup.check takes a view id, so check(1) selects the child whose id is 1.
		waitFor("the complaint items", () -> items.getChildCount() == 4);
		items.check(1);
		suggest.submit(null);
		waitFor("the complaint", suggest::isFinishing);
		assertEquals("1", state(3, "tousu"));
		assertEquals("商家服务态度差", state(3, "complaint"));
		button(3, 1).performClick();
		final CommentActivity again = follow(main, CommentActivity.class);
		// Toasts are reset so that the wait below sees only the refusal to evaluate an order
		// already in state "4".
		ShadowToast.reset();
		again.submit(null);
		waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("订单当前状态不能进行该操作", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void orderDetailShowsCustomerToProxyAndDials() throws Exception {
		open("13800000003", "proxy123");
		// performItemClick takes list positions, which count header views, so the header count is
		// added to the row index.
		int pos = list.getHeaderViewsCount() + ids().indexOf(1);
		list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
		// peek leaves the intent queued for follow() and keeps a copy that reopens the same detail
		// screen later as a different user.
		Intent show = shadowOf(main).peekNextStartedActivity();
		OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
		assertEquals("202406010001", text(detail, R.id.tvOrderNum_activity_order_detail));
		assertEquals("李四", text(detail, R.id.tvUserName_activity_order_detail));
		// For this account call() starts a dial intent with the customer's number.
		detail.call(null);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000005", dial.getDataString());
		as("13800000005", "user1234");
		detail = Robolectric.buildActivity(OrderDetailActivity.class, show).setup().get();
		// Viewed by the customer, the customer info area is hidden and call() starts nothing.
		assertEquals(View.GONE, detail.findViewById(R.id.llUserInfoArea_activity_order_detail).getVisibility());
		detail.call(null);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void adapterButtonsByStateRoleAndTab() {
		// state, tousu, state text, then buttons for user types 3, 4, 5 on tab 0 and on another tab ("-": time mark)
		String[][] table = {
				{ "0", "0", "待确认", "确认订单 取消订单", "-", "-", "确认订单 取消订单", "-", "-" },
				{ "1", "0", "待消费", "取消订单", "销单", "-", "取消订单", "销单", "-" },
				{ "2", "0", "待评价", "删除订单", "删除订单", "删除订单", "-", "-", "评价 投诉" },
				{ "2", "1", "待评价/申诉中", "删除订单", "删除订单", "删除订单", "处理", "-", "评价" },
				{ "2", "2", "待评价/已处理申诉", "删除订单", "删除订单", "删除订单", "-", "-", "评价" },
				{ "3", "0", "已取消", "删除订单", "删除订单", "删除订单", "-", "-", "-" },
				{ "4", "0", "已评价", "删除订单", "删除订单", "删除订单", "-", "-", "投诉" },
				{ "4", "1", "已评价/申诉中", "删除订单", "删除订单", "删除订单", "处理", "-", "-" },
				{ "4", "2", "已评价/已处理申诉", "删除订单", "删除订单", "删除订单", "-", "-", "-" } };
		OrderInfo o = new OrderInfo();
		// The ISO time is shown in the row's time mark as "yyyy-MM-dd HH:mm:ss", which is what "-"
		// cells expand to below.
		o.orderTime = "2024-06-01T10:00:00";
		OrderListAdapter adapter = new OrderListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(o));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A fresh UserInfo replaces the logged-in user; only userType is set, which is all that
		// getView reads here.
		CommonData.mUserInfo = new UserInfo();
		for (String[] row : table) {
			o.state = row[0];
			o.tousu = row[1];
			// k 0 to 2 covers user types 3, 4 and 5 on tab 0, and k 3 to 5 the same types on tab
			// 2. For example, k = 4 gives type 4 on tab 2, checked against row[7].
			for (int k = 0; k < 6; k++) {
				CommonData.mUserInfo.userType = String.valueOf(3 + k % 3);
				adapter.mTabIndex = k < 3 ? 0 : 2;
				View v = adapter.getView(0, null, parent);
				List<String> shown = new ArrayList<>();
				// Collects the texts of the visible option buttons and time mark in screen order,
				// so a cell lists exactly the labels shown.
				for (int id : new int[] { R.id.tvOpt1_order_listitem_layout, R.id.tvOpt2_order_listitem_layout,
						R.id.tvOpt3_order_listitem_layout, R.id.tvMark_order_listitem_layout })
					if (v.findViewById(id).getVisibility() == View.VISIBLE)
						shown.add(((TextView) v.findViewById(id)).getText().toString());
				String want = row[3 + k].equals("-") ? "下单时间：2024-06-01 10:00:00" : row[3 + k];
				String at = Arrays.toString(row) + " case " + k;
				assertEquals(at, want, String.join(" ", shown));
				assertEquals(at, row[2], ((TextView) v.findViewById(R.id.tvOrderState_order_listitem_layout)).getText());
			}
		}
	}

	private void open(String phone, String pwd) throws Exception {
		// Clicking the fourth main tab while logged out starts LoginActivity. The test logs in
		// itself and then returns RESULT_OK, which must bring up the orders tab.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rBtnTab04_activity_main).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), ask.getComponent().getClassName());
		as(phone, pwd);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		// list is assigned inside the condition because the fragment's list view exists only once
		// the tab is shown.
		waitFor("the orders tab", () -> (list = (XListView) main.findViewById(R.id.listView_fragment_my_order)) != null
				&& ids().size() == 4);
	}

	private void as(String phone, String pwd) throws Exception {
		// Toasts are cleared so later waits see only new ones, and the phone check proves the
		// login switched accounts.
		ShadowToast.reset();
		login(phone, pwd);
		assertEquals(phone, CommonData.mUserInfo.phoneNo);
	}

	private OrderListAdapter adapter() {
		// The list wraps its adapter in a HeaderViewListAdapter; unwrapping gives the order rows
		// without header or footer.
		return (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter().getCount(); i++)
			ids.add(adapter().getItem(i).orderId);
		return ids;
	}

	private void tab(int i, Integer... expected) throws Exception {
		main.findViewById(TABS[i]).performClick();
		// Matches the listed ids exactly and in order, so extra, missing or reordered rows keep
		// the wait from succeeding.
		waitFor("tab " + i, () -> ids().equals(Arrays.asList(expected)));
	}

	private TextView button(int orderId, int opt) {
		// Builds a fresh row view at the order's index rather than reading the on-screen row; opt
		// 1 selects the first button and any other value the second.
		View row = adapter().getView(ids().indexOf(orderId), null, list);
		return (TextView) row.findViewById(opt == 1 ? R.id.tvOpt1_order_listitem_layout : R.id.tvOpt2_order_listitem_layout);
	}

	private void operate(int orderId, int opt, String label, String toast) throws Exception {
		TextView b = button(orderId, opt);
		assertEquals(label, b.getText().toString());
		b.performClick();
		// Toasts are reset after the button click and before the dialog is confirmed, so only the
		// toast answering the confirmation is compared.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the operation", () -> ShadowToast.getLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static JsonObject order(int id) {
		for (JsonElement e : backend.data.getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("orderId").getAsInt() == id)
				return e.getAsJsonObject();
		// Returns null when no order has that id, which is how a deletion is checked.
		return null;
	}

	private static String state(int id, String key) {
		// Expects both the order and the key to exist.
		return order(id).get(key).getAsString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
