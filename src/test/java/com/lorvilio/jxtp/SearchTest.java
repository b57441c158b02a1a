/*
 * Checks SearchActivity's paged search: the initial goods list, keyword search from the keyboard
 * action, switching between goods and shops with a popup, and that each type keeps its own paging.
 * Rows are read through the wrapped adapter of the list's HeaderViewListAdapter, so header and
 * footer views are not counted. The @Before sets manual load-more, so pages after the first load
 * only through loadMore().
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.ShopInfo;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.obvalin.aic.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTestBase {

	static HeaderViewListAdapter rows(ListView lv) {
		return (HeaderViewListAdapter) lv.getAdapter();
	}

	static Object row(ListView lv, int i) {
		// Index i counts only result rows, not headers.
		return rows(lv).getWrappedAdapter().getItem(i);
	}

	static void waitRows(final ListView lv, final int n) throws Exception {
		waitFor(n + " rows", () -> rows(lv).getWrappedAdapter().getCount() == n);
	}

	/** Lists load more on a footer tap only, so a tall screen can't load by itself. */
	@Before
	public void manualLoadMore() {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setLoadMore(XListView.LoadMore.MANUAL);
	}

	static void loadMore(ListView lv) {
		// The last position of the header adapter is the footer; clicking its content view
		// requests the next page.
		rows(lv).getView(rows(lv).getCount() - 1, null, lv).findViewById(com.obvalin.aic.framework.R.id.xlistview_footer_content).performClick();
	}

	static Intent tap(Activity a, ListView lv, int i) {
		// performItemClick takes list positions, so the header count is added to the row index.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(null, p, lv.getAdapter().getItemId(p));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void searchesGoodsAndShopsPaged() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview_activity_search);
		// Opening the screen lists the first 20 goods; one more page brings the total to 25.
		waitRows(lv, 20);
		loadMore(lv);
		waitRows(lv, 25);
		assertEquals("纯棉T恤", ((GoodsInfo) row(lv, 24)).goodsName);

		EditText keywords = (EditText) a.findViewById(R.id.etKeywords_activity_search);
		// The surrounding spaces still match the same two goods.
		keywords.setText(" 苹果 ");
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(lv, 2);
		assertEquals("烟台苹果", ((GoodsInfo) row(lv, 1)).goodsName);
		// Tapping a goods row starts an activity with the goods id in the "id" extra.
		assertEquals("16", tap(a, lv, 1).getStringExtra("id"));

		// The keyword is typed but not submitted; choosing the shop type runs the search with it.
		keywords.setText("茶");
		TextView type = (TextView) a.findViewById(R.id.tvType_activity_search);
		type.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rBtnType02_search_type_popupview_layout).performClick();
		assertEquals("商家", type.getText().toString());
		waitRows(lv, 1);
		assertEquals("茶香阁", ((ShopInfo) row(lv, 0)).businessName);
		Intent shop = tap(a, lv, 0);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopId"));

		type.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rBtnType01_search_type_popupview_layout).performClick();
		assertEquals("商品", type.getText().toString());
		// Back on goods, the earlier two results are shown at once without a wait, not a search
		// for the new keyword.
		assertEquals("红富士苹果", ((GoodsInfo) row(lv, 0)).goodsName);
		assertEquals(2, rows(lv).getWrappedAdapter().getCount());
	}

	@Test
	public void switchingTypesKeepsEachTypesLoadMore() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview_activity_search);
		waitRows(lv, 20);
		// Switching to shops lists four rows; after switching back, goods continue from page two
		// to 25, so goods paging survived the switch.
		a.onSearchTypeChange(1);
		waitRows(lv, 4);
		a.onSearchTypeChange(0);
		loadMore(lv);
		waitRows(lv, 25);
	}
}
