/*
 * Tests the favourites screen, which shows a user's followed goods and shops in two XListViews
 * behind a ViewSwitcher, with counts in the tab labels. Before each test the third backend user is
 * given followed goods 1 and 22 and shop 1, then logged in. Rows are read from the adapter that
 * XListView's HeaderViewListAdapter wraps, so header and footer views are not counted.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.obvalin.aic.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CollectTest extends AppTestBase {
	private CollectActivity collect;
	private XListView goods;
	private XListView shops;

	@Before
	public void openFavourites() throws Exception {
		// Index 2 must be the account 13800000005 logs into; the userId 3 assert checks that link.
		JsonObject user = backend.data.getAsJsonArray("users").get(2).getAsJsonObject();
		JsonArray g = new JsonArray(), s = new JsonArray();
		g.add("1");
		g.add("22");
		s.add("1");
		user.add("focusGoods", g);
		user.add("focusShops", s);
		ShadowToast.reset();
		login("13800000005", "user1234");
		assertEquals("3", CommonData.mUserInfo.userId);
	}

	@Test
	public void goodsAndShopsWithCountsAndSwitch() throws Exception {
		open();
		// Goods load when the screen opens, and shops are awaited after their tab is clicked.
		waitFor("the goods", () -> rows(goods).getCount() == 2);
		assertEquals("商品（2）", text(R.id.rBtnGoods_activity_collect));
		assertEquals("西湖龙井", ((GoodsInfo) rows(goods).getItem(0)).goodsName);
		collect.findViewById(R.id.rBtnShop_activity_collect).performClick();
		waitFor("the shops", () -> rows(shops).getCount() == 1);
		assertEquals("商家（1）", text(R.id.rBtnShop_activity_collect));
		assertEquals("鲜果园", ((ShopInfo) rows(shops).getItem(0)).businessName);
		ViewSwitcher switcher = (ViewSwitcher) collect.findViewById(R.id.viewSwitcher_activity_collect);
		assertEquals(1, switcher.getDisplayedChild());
		// Position 1 is the first data row because the list header sits at position 0; it opens
		// shop 1.
		shops.performItemClick(null, 1, 0);
		Intent next = shadowOf(collect).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("shopId"));
		collect.findViewById(R.id.rBtnGoods_activity_collect).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		goods.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(collect).getNextStartedActivity().getStringExtra("id"));
	}

	/**
	 * With 25 followed goods, the first page holds 20 rows and the footer stays visible.
	 * onLoadMore then adds the remaining 5 and hides the footer, and row 24 is goods 25.
	 */
	@Test
	public void goodsPageInAndKeepRowsOnFailure() throws Exception {
		JsonArray all = new JsonArray();
		for (int i = 1; i <= 25; i++)
			all.add(String.valueOf(i));
		backend.data.getAsJsonArray("users").get(2).getAsJsonObject().add("focusGoods", all);
		open();
		waitFor("page one", () -> rows(goods).getCount() == 20);
		assertEquals("商品（25）", text(R.id.rBtnGoods_activity_collect));
		View footer = goods.findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		collect.onLoadMore(goods);
		waitFor("page two", () -> rows(goods).getCount() == 25);
		assertEquals("红富士苹果", ((GoodsInfo) rows(goods).getItem(24)).goodsName);
		assertEquals(View.GONE, footer.getVisibility());
		// Appending /none makes the refresh hit an unsupported path. The error toast quotes that
		// path, and the 25 rows already shown are kept.
		CommonData.SEVER_HOST += "/none";
		ShadowToast.reset();
		collect.onRefresh(goods);
		waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
		assertEquals("不支持的接口：/none/Goods/FindFocusGoodsList", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(goods).getCount());
	}

	private void open() {
		collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		goods = (XListView) collect.findViewById(R.id.listViewGoods_activity_collect);
		shops = (XListView) collect.findViewById(R.id.listViewShop_activity_collect);
	}

	/**
	 * Unwraps the header/footer adapter so counts and items cover data rows only.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String text(int id) {
		return ((TextView) collect.findViewById(id)).getText().toString();
	}
}
