/*
 * Checks MainActivity's near and news tabs and WebViewActivity's page loading, using the list
 * helpers in SearchTest. Before each test a location and manual load-more are cached. The near
 * list is therefore ordered from that point and loads a further page only on demand.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.obvalin.aic.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NearNewsTest extends AppTestBase {
	private MainActivity main;

	@Before
	public void cacheLocation() {
		ShadowToast.reset();
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.setLoadMore(XListView.LoadMore.MANUAL);
		prefs.cacheData(SharedPreferencesUtil.Key.Location_Data, "30.2900;120.1400");
	}

	private ListView tab(int tab, int list) {
		// A new MainActivity is built on each call and kept in main for SearchTest.tap.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(list);
	}

	private static String loaded(final WebView web) throws Exception {
		waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static WebViewActivity web(Intent intent) {
		// setClass lets a captured intent, or a new bare one, launch WebViewActivity directly.
		return Robolectric.buildActivity(WebViewActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
	}

	@Test
	public void nearTabListsNearestGoodsFirstPaged() throws Exception {
		ListView lv = tab(R.id.rBtnTab03_activity_main, R.id.listView_fragment_near);
		// The first page holds 20 rows; one load-more brings the total to 25.
		SearchTest.waitRows(lv, 20);
		assertEquals("招牌牛肉面", ((GoodsInfo) SearchTest.row(lv, 0)).goodsName);
		assertEquals("红富士苹果", ((GoodsInfo) SearchTest.row(lv, 1)).goodsName);
		SearchTest.loadMore(lv);
		SearchTest.waitRows(lv, 25);
		assertEquals("纯棉T恤", ((GoodsInfo) SearchTest.row(lv, 24)).goodsName);
		assertEquals("24", SearchTest.tap(main, lv, 0).getStringExtra("id"));
	}

	@Test
	public void newsRowOpensItsPage() throws Exception {
		ListView lv = tab(R.id.rBtnTab05_activity_main, R.id.listView_fragment_news_list);
		SearchTest.waitRows(lv, 3);
		// The big image is half the screen width less 5dp on each side. For example, 320 px with
		// dp5 at 5 px gives 310, so the height is 155.
		int width = main.getResources().getDisplayMetrics().widthPixels - 2 * main.getResources().getDimensionPixelSize(R.dimen.dp5);
		View row = SearchTest.rows(lv).getWrappedAdapter().getView(0, null, lv);
		assertEquals(width / 2, row.findViewById(R.id.ivImgBig_news_listitem_layout).getLayoutParams().height);
		Intent next = SearchTest.tap(main, lv, 1);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// Option 3 is the news kind; the page loaded for the second row ends in news2.
		assertEquals(3, next.getIntExtra("option", 0));
		String url = loaded((WebView) web(next).findViewById(R.id.webView_activity_webview));
		assertTrue(url, url.endsWith("/page/news2.html"));
	}

	@Test
	public void webPagesFromServerUrls() throws Exception {
		String[] pages = {"about", "agreement"};
		for (int option = 1; option <= 2; option++) {
			// Option 1 loads the about page and option 2 the agreement page, both from the
			// server's host.
			WebViewActivity a = web(new Intent().putExtra("option", option));
			String url = loaded((WebView) a.findViewById(R.id.webView_activity_webview));
			assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/page/" + pages[option - 1] + ".html"));
		}
		// An unknown newsId makes the page load fail with the server's error toast.
		web(new Intent().putExtra("option", 3).putExtra("newsId", "99"));
		waitFor("the error", () -> "该消息不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
