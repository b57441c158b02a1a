/*
 * Covers browsing from all goods types to a paged shop list, the shop detail screen with its goods
 * paging, following and the map page, and the handling of other roles and of a shop id with no
 * shop. Tests edit backend.data before opening screens and assert both on the views and on the
 * users' stored focusShops. The @Before sets manual load-more, so footers load only when tapped.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.obvalin.aic.view.XListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {

	@Before
	public void setUp() {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setLoadMore(XListView.LoadMore.MANUAL);
	}

	private static int rows(ListView lv) {
		// Counts result rows only, excluding header and footer views.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View footer(ListView lv) {
		return lv.findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_content);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Throws when no user has that id, so a typo fails loudly instead of reading as "not
	 * following".
	 */
	private static boolean follows(String userId, String shopId) {
		for (com.google.gson.JsonElement u : backend.data.getAsJsonArray("users")) {
			if (userId.equals(u.getAsJsonObject().get("userId").getAsString())) {
				return u.getAsJsonObject().getAsJsonArray("focusShops").contains(new JsonPrimitive(shopId));
			}
		}
		throw new AssertionError("no user " + userId);
	}

	private static ShopDetailActivity openShop(String id) {
		return Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("shopId", id)).setup().get();
	}

	@Test
	public void allGoodsTypesThenShopsOfTheTypePaged() throws Exception {
		// Adds 21 shops with ids 701 to 7021 and one goods of type "7" per shop, linked through
		// sjID; "70" + 21 gives "7021".
		for (int i = 1; i <= 21; i++) {
			JsonObject shop = new JsonObject(), goods = new JsonObject();
			shop.addProperty("businessId", "70" + i);
			shop.addProperty("businessName", "B" + i);
			goods.addProperty("nID", "70" + i);
			goods.addProperty("sjID", "70" + i);
			goods.addProperty("type", "7");
			backend.data.getAsJsonArray("shops").add(shop);
			backend.data.getAsJsonArray("goods").add(goods);
		}
		final AllGoodsTypeActivity all = Robolectric.buildActivity(AllGoodsTypeActivity.class).setup().get();
		final AbsListView grid = (AbsListView) all.findViewById(R.id.gvTypes_activity_allgoods_type);
		waitFor("all goods types", () -> grid.getCount() == 7);
		// Seven types are listed, and position 6 opens the shop list for the seventh.
		grid.performItemClick(null, 6, 6);
		final ShopListActivity list = follow(all, ShopListActivity.class);
		assertEquals("美容美发", text(list, R.id.tvCenter_common_title_layout));
		final ListView lv = (ListView) list.findViewById(R.id.listView_activity_shop_list);
		// The first page holds 20 of the 21 shops; tapping the footer loads the last one and hides
		// the footer.
		waitFor("the first page", () -> rows(lv) == 20);
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		footer(lv).performClick();
		waitFor("the second page", () -> rows(lv) == 21);
		assertEquals(View.GONE, footer(lv).getVisibility());
		lv.performItemClick(null, 21, lv.getItemIdAtPosition(21));
		// Position 21 opens shop 7021.
		assertEquals("7021", follow(list, ShopDetailActivity.class).getIntent().getStringExtra("shopId"));
	}

	@Test
	public void shopDetailShowsInfoAndGoodsFollowsAndOpensMap() throws Exception {
		login("13800000005", "user1234");
		final ShopDetailActivity shop = openShop("1");
		final ListView lv = (ListView) shop.findViewById(R.id.listview_activity_shop_detail);
		waitFor("the shop and its goods", () -> rows(lv) == 20);
		assertEquals("鲜果园", text(shop, R.id.tvName_activity_shop_detail));
		// The goods count shows all 21 goods while the first page lists 20.
		assertEquals("全部宝贝：21", text(shop, R.id.tvGoodsCount_activity_shop_detail));
		footer(lv).performClick();
		waitFor("the last goods", () -> rows(lv) == 21);

		ImageView collect = (ImageView) shop.findViewById(R.id.ivCollect_activity_shop_detail);
		// The customer follows shop 1 in the seed, so the follow icon starts filled.
		assertEquals(R.drawable.collect_yes_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		waitFor("the unfollow", () -> "取消关注商家成功".equals(ShadowToast.getTextOfLatestToast()));
		// userId "3" is the customer logged in above.
		assertFalse(follows("3", "1"));
		assertEquals(R.drawable.collect_no_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		waitFor("the follow", () -> "关注商家成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows("3", "1"));

		shop.findViewById(R.id.tvAddress_activity_shop_detail).performClick();
		WebMapActivity map = follow(shop, WebMapActivity.class);
		// The address opens the map screen with the shop's location and address as extras.
		assertEquals("30.2741,120.1551", map.getIntent().getStringExtra("location"));
		assertEquals("文三路100号", map.getIntent().getStringExtra("addr"));
		// The map screen writes an HTML page into its cache directory; the check is that it loads
		// its script over https.
		String page = new String(Files.readAllBytes(new File(map.getCacheDir(), "baidu_navigation_map.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(page.contains("<script src='https://"));
	}

	@Test
	public void followIsOnlyForCustomersAndAMissingShopIsReported() throws Exception {
		login("13800000004", "shop1234");
		final ShopDetailActivity shop = openShop("1");
		waitFor("the shop", () -> text(shop, R.id.tvName_activity_shop_detail).length() > 0);
		View collect = shop.findViewById(R.id.ivCollect_activity_shop_detail);
		// For a shop account the follow icon is hidden, and calling collect directly shows no
		// toast.
		assertEquals(View.GONE, collect.getVisibility());
		shop.collect(collect);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		login("13800000005", "user1234");
		final ShopDetailActivity missing = openShop("99");
		// A shop id with no shop gives an error toast; collect reloads the shop and shows the same
		// error again, raising the count to 2.
		waitFor("the error", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("该商家不存在", ShadowToast.getTextOfLatestToast());
		missing.collect(missing.findViewById(R.id.ivCollect_activity_shop_detail));
		waitFor("the reload", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("该商家不存在", ShadowToast.getTextOfLatestToast());
	}
}
