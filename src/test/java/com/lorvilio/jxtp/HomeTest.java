/*
 * Tests MainActivity's home fragment: the ad pager, five goods-type slots, the recommended-shops
 * grid and the paged goods list. Data comes either from the test backend or from responses cached
 * through SharedPreferencesUtil. Load-more is set to manual before each test, so a further page
 * loads only when the list footer is clicked. Navigation is checked by reading the next started
 * intent from the activity shadow, and the target screens are never launched. The last test covers
 * the timed window-ad dialog, which depends on the activity being resumed and on the ad id already
 * cached.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;
import com.obvalin.aic.view.XListView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {
	/**
	 * Slot frames in screen order; typeName indexes into this array. Index 4 is the last slot,
	 * which the tests expect to show the "more" entry.
	 */
	private static final int[] TYPE_SLOTS = { R.id.flGoodsType01_fragment_home, R.id.flGoodsType02_fragment_home,
			R.id.flGoodsType03_fragment_home, R.id.flGoodsType04_fragment_home, R.id.flGoodsType05_fragment_home };
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// In manual mode the list keeps its first page until the footer is clicked, so the row
		// counts the tests wait on stay stable.
		prefs.setLoadMore(XListView.LoadMore.MANUAL);
	}

	/**
	 * XListView counts its header and footer in getCount. With one header and one footer, a
	 * getCount of 7 gives 5 goods rows.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String typeName(Activity a, int slot) {
		return ((TextView) a.findViewById(TYPE_SLOTS[slot]).findViewById(R.id.tvName_goods_type_item_layout)).getText().toString();
	}

	/**
	 * Each call consumes one started intent, so consecutive calls check consecutive starts in
	 * order. A null key skips the extra check.
	 */
	private static void assertStarted(Activity from, Class<?> type, String key, Object value) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, next.getExtras().get(key));
		}
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass is not found here.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void homeShowsAdsTypesShopsAndGoodsAndLoadsMore() throws Exception {
		// Pre-caches the window-ad id the backend serves. This is the state in which
		// windowAdPopsUpOnceWhileOnTop sees no second dialog.
		prefs.cacheData(Key.Window_Adv, "10");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView goods = (XListView) main.findViewById(R.id.lvGoods_fragment_home);
		final AbsListView shops = (AbsListView) main.findViewById(R.id.gvShops_fragment_home);
		final ViewPager ads = (ViewPager) main.findViewById(R.id.viewPager_fragment_home);
		// Waits until every section has loaded: 5 goods rows, 4 shops, an ad adapter and the fifth
		// slot's "more" label.
		waitFor("the home sections", () -> rows(goods) == 5 && shops.getCount() == 4 && ads.getAdapter() != null
				&& "更多".equals(typeName(main, 4)));
		assertEquals("水果生鲜 茶叶饮品 美食餐饮 服装鞋帽", typeName(main, 0) + " " + typeName(main, 1) + " " + typeName(main, 2) + " " + typeName(main, 3));
		// The first goods page is also written to the cache, which
		// cachedSectionsShowWithoutNetwork depends on reading back.
		assertTrue(prefs.getCacheData(Key.Home_Goods_List).contains("招牌牛肉面"));
		View more = goods.findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_content);
		// Going from 5 rows to 7 means the second page added 2 goods.
		more.performClick();
		waitFor("the second page", () -> rows(goods) == 7);

		main.findViewById(TYPE_SLOTS[0]).performClick();
		assertStarted(main, ShopListActivity.class, "goodsType", "1");
		main.findViewById(TYPE_SLOTS[4]).performClick();
		assertStarted(main, AllGoodsTypeActivity.class, null, null);
		shops.performItemClick(null, 0, 0);
		assertStarted(main, ShopDetailActivity.class, "shopId", ((com.lorvilio.jxtp.mobile.ShopInfo) shops.getItemAtPosition(0)).businessId);
		// Positions include the header; the cached test taps position 1 for its only row. Position
		// 6 is therefore the sixth goods row, goods 3.
		goods.performItemClick(null, 6, goods.getItemIdAtPosition(6));
		assertStarted(main, GoodsDetailActivity.class, "id", "3");
		PagerAdapter pages = ads.getAdapter();
		// The three ads have different targets: goods 1, shop 2 and news 1. Each opens a different
		// activity.
		assertEquals(3, pages.getCount());
		((View) pages.instantiateItem(ads, 0)).performClick();
		assertStarted(main, GoodsDetailActivity.class, "id", "1");
		((View) pages.instantiateItem(ads, 1)).performClick();
		assertStarted(main, ShopDetailActivity.class, "shopId", "2");
		((View) pages.instantiateItem(ads, 2)).performClick();
		assertStarted(main, WebViewActivity.class, "newsId", "1");
		// past the last page nothing more may be appended
		more.performClick();
		// The progress bar must be hidden before counting, so the assertion cannot race a load
		// that is still running.
		final View progress = goods.findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_progressbar);
		waitFor("no load running", () -> progress.getVisibility() != View.VISIBLE);
		assertEquals(7, rows(goods));
	}

	@Test
	public void cachedSectionsShowWithoutNetwork() throws Exception {
		// Builds five types and twelve shops (ids 8 to 19) inside the server's response envelope
		// with respCode 0.
		StringBuilder types = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			types.append(i > 1 ? "," : "").append("{\"nID\":\"").append(i).append("\",\"typeName\":\"T").append(i).append("\"}");
		}
		StringBuilder shops = new StringBuilder();
		for (int i = 8; i < 20; i++) {
			shops.append(i > 8 ? "," : "").append("{\"businessId\":\"").append(i).append("\",\"businessName\":\"S").append(i).append("\"}");
		}
		String ok = "{\"mobileRespHeader\":{\"respCode\":\"0\"},\"mobileRespBody\":";
		prefs.cacheData(Key.Home_Goods_Type, ok + "{\"data\":[" + types + "]}}");
		prefs.cacheData(Key.Home_Goods_List, ok + "{\"data\":{\"count\":1,\"list\":[{\"nID\":\"9\",\"goodsName\":\"G9\"}]}}}");
		prefs.cacheData(Key.Home_Shop_List, ok + "{\"data\":{\"count\":12,\"list\":[" + shops + "]}}}");
		prefs.cacheData(Key.Home_Adv, ok + "{\"data\":[{\"id\":\"5\",\"datatype\":\"1\",\"dataId\":\"8\"}]}}");
		// Binding a port and closing it leaves an address with no listener. Every request then
		// fails, so the sections can only come from the cache.
		try (ServerSocket closed = new ServerSocket(0)) {
			com.lorvilio.jxtp.common.CommonData.SEVER_HOST = "http://localhost:" + closed.getLocalPort();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The slots take the first five cached types in order, and the fifth shows its own name.
		assertEquals("T1 T5", typeName(main, 0) + " " + typeName(main, 4));
		assertEquals(View.VISIBLE, main.findViewById(TYPE_SLOTS[4]).getVisibility());
		ListView goods = (ListView) main.findViewById(R.id.lvGoods_fragment_home);
		assertEquals(1, rows(goods));
		goods.performItemClick(null, 1, goods.getItemIdAtPosition(1));
		assertStarted(main, GoodsDetailActivity.class, "id", "9");
		AbsListView grid = (AbsListView) main.findViewById(R.id.gvShops_fragment_home);
		assertEquals(12, grid.getCount());
		// Binds position 0 into the view made for position 11. This checks that a reused cell gets
		// its icon back and hides the more label.
		View cell = grid.getAdapter().getView(0, grid.getAdapter().getView(11, null, grid), grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ivIcon_recommend_shops_listitem).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.tvMore_recommend_shops_listitem).getVisibility());
		// The single cached ad gives a single page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_fragment_home)).getAdapter().getCount());
	}

	@Test
	public void windowAdPopsUpOnceWhileOnTop() throws Exception {
		// Created and started but not resumed, so the activity is not on top.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create().start();
		// The ad id arrives and is cached while the activity is stopped, yet no dialog appears.
		waitFor("the window ad id to be cached", () -> "10".equals(prefs.getCacheData(Key.Window_Adv)));
		assertNull(ShadowDialog.getLatestDialog());
		first.resume();
		// Nothing shows at 1.9 s after resume, but a dialog shows by 2.1 s. The popup delay
		// therefore falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Clicking the image closes the dialog and opens goods 22.
		ad.findViewById(R.id.ivImg_window_adv_dialog_layout).performClick();
		assertFalse(ad.isShowing());
		assertStarted(first.get(), GoodsDetailActivity.class, "id", "22");

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The private helper is read by reflection so the test can wait until the second
		// activity's ad answer has arrived.
		final Object helper = field(second, "mWindowAdvHelper");
		waitFor("the second window ad answer", () -> field(helper, "mAdvInfo") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A further 3 s is longer than the popup delay, yet only the first activity's dialog was
		// ever shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
