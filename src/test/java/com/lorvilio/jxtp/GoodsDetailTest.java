/*
 * Drives GoodsDetailActivity through Robolectric against the test backend's JSON data. The tests
 * check what a customer, another account, a guest and a logged-out viewer see, how the collect
 * icon edits the customer's followed goods, and that a destroyed screen stops turning its image
 * pages. Each test opens the screen with an "id" extra through open. Login state is set per test,
 * either with login or by clearing CommonData.mUserInfo. Toasts are reset before each test,
 * because open accepts any toast as the end of loading.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorvilio.jxtp.common.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailTest extends AppTestBase {

	@Before
	public void resetToasts() {
		// Without this reset, a toast left by an earlier test would end open's wait at once and
		// could satisfy a later toast assertion.
		ShadowToast.reset();
	}

	/**
	 * Builds and sets up the activity for one goods id. The wait ends on a non-empty goods name or
	 * on any toast, so a failed load still returns and the caller must check which of the two
	 * happened.
	 */
	static GoodsDetailActivity open(String id) throws Exception {
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		waitFor("the goods detail", () -> text(a, R.id.tvGoodsName_activity_goods_detail).length() > 0
				|| ShadowToast.getLatestToast() != null);
		return a;
	}

	static String text(GoodsDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Compares icons by the drawable resource they were created from, so tests can match them
	 * against R.drawable constants instead of pixels.
	 */
	static int iconOf(GoodsDetailActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.ivCollect_activity_goods_detail)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void customerSeesDetailCollectsAndEntersShop() throws Exception {
		// This customer's follow list starts with goods 1, so the icon starts as the filled one.
		login("13800000005", "user1234");
		final GoodsDetailActivity a = open("1");
		assertEquals("红富士苹果", text(a, R.id.tvGoodsName_activity_goods_detail));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager_activity_goods_detail)).getAdapter().getCount());
		assertEquals("尊享价：25.00元", text(a, R.id.tvMemberPrice_goods_detail));
		assertEquals("30件", text(a, R.id.tvGoodsCount_goods_detail));
		assertEquals("李四", text(a, R.id.tvUserName1_activity_goods_detail));
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.ratingBar1_activity_goods_detail)).getRating(), 0);
		// Goods 1 has a single comment, so both the second comment slot and the no-comment label
		// stay hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tvUserName2_activity_goods_detail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvNoComment_activity_goods_detail).getVisibility());

		View collect = a.findViewById(R.id.ivCollect_activity_goods_detail);
		assertEquals(View.VISIBLE, collect.getVisibility());
		assertEquals(R.drawable.collect_yes_icon, iconOf(a));
		// The first click unfollows and the second follows again, so the test leaves the backend
		// array as it found it. After each click it checks the toast, the array and the icon.
		collect.performClick();
		waitFor("unfollow", () -> "取消关注商品成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(focusOfCustomer().contains(new JsonPrimitive("1")));
		assertEquals(R.drawable.collect_no_icon, iconOf(a));
		collect.performClick();
		waitFor("follow", () -> "关注商品成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(focusOfCustomer().contains(new JsonPrimitive("1")));
		assertEquals(R.drawable.collect_yes_icon, iconOf(a));

		// The next started intent is read from the shadow without launching ShopDetailActivity.
		a.findViewById(R.id.tvEnterShop_activity_goods_detail).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("shopId"));
	}

	/**
	 * The customer is the third user record, at index 2. Its followed goods are JSON strings,
	 * which is why contains is given JsonPrimitive("1").
	 */
	private static JsonArray focusOfCustomer() {
		return backend.data.getAsJsonArray("users").get(2).getAsJsonObject().getAsJsonArray("focusGoods");
	}

	@Test
	public void priceCollectAndCommentsByUser() throws Exception {
		// Gives the third order a score of 4 and appends a deep copy with customer 502 and score
		// 3. Goods 3 then has two scored comments from different customers.
		JsonObject scored = backend.data.getAsJsonArray("orders").get(2).getAsJsonObject(), other = scored.deepCopy();
		scored.addProperty("score", 4);
		other.addProperty("customerId", "502");
		other.addProperty("score", 3);
		backend.data.getAsJsonArray("orders").add(other);
		// This account hides the collect icon but still sees the member price.
		login("13800000003", "proxy123");
		GoodsDetailActivity a = open("3");
		assertEquals("尊享价：39.00元", text(a, R.id.tvMemberPrice_goods_detail));
		assertEquals(View.GONE, a.findViewById(R.id.ivCollect_activity_goods_detail).getVisibility());
		// The copied order's customer has no known name and shows a fallback label in slot 1. The
		// original order keeps its score of 4 in slot 2.
		assertEquals("访客", text(a, R.id.tvUserName1_activity_goods_detail));
		assertEquals("李四", text(a, R.id.tvUserName2_activity_goods_detail));
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBar2_activity_goods_detail)).getRating(), 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.vCommentSplit_activity_detail).getVisibility());

		login("13800000006", "guest123");
		assertEquals("尊享价：登录可见", text(open("2"), R.id.tvMemberPrice_goods_detail));

		// Clearing the static user logs out without a server call. Goods 17 has ended and has no
		// comments.
		CommonData.mUserInfo = null;
		a = open("17");
		assertEquals("尊享价：登录可见", text(a, R.id.tvMemberPrice_goods_detail));
		assertEquals("已结束", text(a, R.id.tvTime_goods_detail));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoComment_activity_goods_detail).getVisibility());
		View collect = a.findViewById(R.id.ivCollect_activity_goods_detail);
		assertEquals(View.GONE, collect.getVisibility());
		// Clicking the hidden icon and calling buy while logged out must not start any activity.
		// buy only shows the sale-ended toast.
		collect.performClick();
		a.buy(null);
		assertEquals("该商品已结束购买", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void closedDetailStopsTurningItsImages() throws Exception {
		// The controller is kept so the test can run the rest of the lifecycle itself.
		ActivityController<GoodsDetailActivity> detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("id", "1")).setup();
		final ViewPager pager = (ViewPager) detail.get().findViewById(R.id.viewPager_activity_goods_detail);
		waitFor("the images", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		// After destroy, the test sleeps 3.5 real seconds and then drains the main looper. Any
		// page-turn still scheduled would run here, so the current item staying 0 shows the
		// turning stopped.
		detail.pause().stop().destroy();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void unknownGoodsShowsServerMessage() throws Exception {
		// No name ever loads for this id, so open returns on the server's error toast.
		open("999");
		assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
	}
}
