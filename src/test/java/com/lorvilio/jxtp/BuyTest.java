/*
 * Exercises the buy sheet opened from a goods detail screen. It covers style choice in one grid
 * per style row, the stock shown in the info text, and the quantity field clamped to that stock.
 * It also checks the plus and minus icons, the confirm dialog and the order written into the
 * backend data. buySheet opens the detail through GoodsDetailTest, taps buy, starts the requested
 * BuyActivity via follow and waits until the expected number of style rows exist. Toasts and alert
 * dialogs are reset before each test, so latest-toast and latest-dialog checks see only that
 * test's output.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.GoodsStyleInfo;
import com.lorvilio.jxtp.mobile.UserInfo;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTestBase {

	@Before
	public void resetToasts() {
		ShadowToast.reset();
		ShadowAlertDialog.reset();
	}

	/** Opens the goods detail and its buy sheet, with the styles loaded. */
	private static BuyActivity buySheet(String goodsId, int rows) throws Exception {
		GoodsDetailActivity detail = GoodsDetailTest.open(goodsId);
		detail.buy(null);
		final BuyActivity a = follow(detail, BuyActivity.class);
		waitFor("the styles", () -> ((ViewGroup) a.findViewById(R.id.llParamArea_activity_buy)).getChildCount() == rows);
		return a;
	}

	/**
	 * Builds the grid adapter's view for one value and clicks its checkbox, which changes the
	 * sheet's style selection.
	 */
	private static void choose(BuyActivity a, int row, int value) {
		GridView g = (GridView) ((ViewGroup) a.findViewById(R.id.llParamArea_activity_buy)).getChildAt(row)
				.findViewById(R.id.gridView_goods_param_layout);
		g.getAdapter().getView(value, null, g).findViewById(R.id.chkStyleValue_goods_style_item_layout).performClick();
	}

	private static String info(BuyActivity a) {
		return ((TextView) a.findViewById(R.id.tvInfo_activity_buy)).getText().toString();
	}

	private static int image(BuyActivity a, int id) {
		// Returns the resource id the icon's drawable came from, which tells the enabled and
		// disabled variants apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void customerPlacesOrder() throws Exception {
		login("13800000005", "user1234");
		final BuyActivity a = buySheet("25", 2);
		// With nothing chosen, the info shows the price and the total stock of 15 across all
		// styles.
		assertTrue(info(a), info(a).contains("89.00（剩余15件）"));
		a.buy(null);
		assertEquals("请选择颜色 尺码分类", ShadowToast.getTextOfLatestToast());
		choose(a, 0, 0);
		// The first colour narrows stock to 10; adding the first size picks a single style with 6
		// left.
		assertTrue(info(a).contains("剩余10件"));
		choose(a, 1, 0);
		assertTrue(info(a).contains("剩余6件"));

		EditText count = (EditText) a.findViewById(R.id.etBuyCount_activity_buy);
		// Typing 0 is raised to 1, which disables minus. Typing 8 is cut to the stock of 6 and
		// disables plus, which then changes nothing. Two minus clicks give 4, with both icons
		// enabled again.
		count.setText("0");
		assertEquals("1", count.getText().toString());
		assertEquals(R.drawable.count_del_disable, image(a, R.id.ivBuyCountDel_activity_buy));
		count.setText("8");
		assertEquals("6", count.getText().toString());
		assertEquals(R.drawable.count_add_disable, image(a, R.id.ivBuyCountAdd_activity_buy));
		a.findViewById(R.id.ivBuyCountAdd_activity_buy).performClick();
		assertEquals("6", count.getText().toString());
		a.findViewById(R.id.ivBuyCountDel_activity_buy).performClick();
		a.findViewById(R.id.ivBuyCountDel_activity_buy).performClick();
		assertEquals("4", count.getText().toString());
		assertEquals(R.drawable.count_add_enable, image(a, R.id.ivBuyCountAdd_activity_buy));
		assertEquals(R.drawable.count_del_enable, image(a, R.id.ivBuyCountDel_activity_buy));

		a.buy(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(confirm).getMessage().toString();
		assertTrue(msg, msg.contains("纯棉T恤") && msg.contains("颜色：白色") && msg.contains("尺码：M") && msg.contains("购买数量：4件"));
		// The positive button places the order, and the sheet finishes once the backend answers.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the order", () -> a.isFinishing());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		JsonArray orders = backend.data.getAsJsonArray("orders");
		// The newest order is the last element, holding customer 501, style 2501, state 0 and
		// quantity 4.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("501", order.get("customerId").getAsString());
		assertEquals("2501", order.get("styleId").getAsString());
		assertEquals("0", order.get("state").getAsString());
		assertEquals(4, order.get("num").getAsInt());
		// Index 24 is goods 25; its first style falls from 6 to 2 after buying 4.
		JsonObject style = backend.data.getAsJsonArray("goods").get(24).getAsJsonObject().getAsJsonArray("styles").get(0).getAsJsonObject();
		assertEquals(2, style.get("count").getAsInt());
	}

	@Test
	public void stockFollowsStyleSelection() throws Exception {
		// Goods 22 starts with 16 in stock; its first value in row 0 leaves 13 and selects style
		// 2201.
		BuyActivity a = buySheet("22", 2);
		assertTrue(info(a).contains("剩余16件"));
		choose(a, 0, 0);
		assertTrue(info(a).contains("剩余13件"));
		assertEquals("2201", a.getSelectGoods().nID);
		EditText count = (EditText) a.findViewById(R.id.etBuyCount_activity_buy);
		// Quantity 10 is clamped to 5 once row 1's second value narrows stock to 5.
		count.setText("10");
		choose(a, 1, 1);
		assertTrue(info(a).contains("剩余5件"));
		assertEquals("5", count.getText().toString());
		assertEquals(R.drawable.count_add_disable, image(a, R.id.ivBuyCountAdd_activity_buy));
		assertEquals("2202", a.getSelectGoods().nID);
		// Clicking row 0's value again deselects it. Stock becomes 8 for row 1's value alone,
		// while getSelectGoods keeps 2202, yet check() fails because a row is unset.
		choose(a, 0, 0);
		assertTrue(info(a).contains("剩余8件"));
		assertEquals("2202", a.getSelectGoods().nID);
		assertFalse(a.check());
		assertEquals("请选择规格 分类", ShadowToast.getTextOfLatestToast());
		choose(a, 1, 1);
		assertTrue(info(a).contains("剩余16件"));

		// getTotalCount is 0 with no list and still 0 with one style of count 4, so the total does
		// not come from stylelist counts.
		GoodsStyleInfo none = new GoodsStyleInfo();
		assertEquals(0, none.getTotalCount());
		none.stylelist = Collections.singletonList(new GoodsStyleInfo.Style());
		none.stylelist.get(0).count = 4;
		assertEquals(0, none.getTotalCount());
	}

	@Test
	public void guardsAndStyleLoadFailure() throws Exception {
		BuyActivity a = buySheet("23", 1);
		ShadowAlertDialog.reset();
		choose(a, 0, 0);
		a.buy(null);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// Reading the started LoginActivity consumes it, so the null check below proves the role
		// guards start nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Proxies (type 3) and merchants (type 4) are refused with their own toasts, and no
		// confirm dialog appears.
		String[][] roles = {{"3", "亲，代理人是不能购买的哦"}, {"4", "亲，商家是不能购买的哦"}};
		for (String[] role : roles) {
			CommonData.mUserInfo = new UserInfo();
			CommonData.mUserInfo.userType = role[0];
			a.buy(null);
			assertEquals(role[1], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Goods id 999 is absent from the backend, so loading its styles fails with the not-found
		// toast.
		GoodsInfo missing = new GoodsInfo();
		missing.nID = "999";
		final BuyActivity b = Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("goods", missing)).setup().get();
		waitFor("the style error", () -> "该商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait only passes if buy on the failed sheet retries the load and gets
		// the error again.
		ShadowToast.reset();
		b.buy(null);
		waitFor("the retried load", () -> "该商品不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
