/*
 * Drives the app's launch path end to end under Robolectric and prints the visible home-screen
 * text to standard output. The splash activity is built and, once it is finishing, follow moves on
 * to GuideActivity. The guide pager is jumped to its last page, the main looper is drained, and
 * clicking the pager's last child leads to MainActivity. After the goods and shop lists have
 * filled, print walks the content frame recursively.
 */
package com.lorvilio.jxtp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvilio.jxtp.mobile.ShopInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): the backend stand-in, then the app from SplashActivity into
 * MainActivity, printing what the home screen shows. Run with -Dtest=StartApp; not part of the
 * normal test run.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the splash to finish", () -> splash.isFinishing());
		GuideActivity guide = follow(splash, GuideActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vpGuide_splash);
		// Jumps to the final page: with N pages the index is N - 1, so 3 pages gives item 2.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Runs queued main-thread work so the pager has laid out the chosen page before one of its
		// children is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Clicks the pager's last child view; the follow call below expects this click to start
		// MainActivity from the guide.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		final MainActivity main = follow(guide, MainActivity.class);
		waitFor("the home screen", () -> {
			AbsListView goods = (AbsListView) main.findViewById(R.id.lvGoods_fragment_home);
			AbsListView shops = (AbsListView) main.findViewById(R.id.gvShops_fragment_home);
			// goods is null-checked because the home fragment's views may not be in the layout
			// yet. The goods list must hold more than two rows and the shop grid at least one.
			return goods != null && goods.getAdapter().getCount() > 2 && shops.getAdapter().getCount() > 0;
		});
		print(main.findViewById(R.id.flContent_ativity_main), "");
	}

	/**
	 * Hidden views end the walk for their whole subtree. A TextView with text prints at the
	 * current indent. A list view prints one line per adapter item, and any other ViewGroup
	 * recurses with two more spaces of indent.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof AbsListView) {
			ListAdapter adapter = ((AbsListView) v).getAdapter();
			// Unwraps header and footer rows so the loop counts and visits only data items.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			for (int i = 0; i < adapter.getCount(); i++) {
				// Shop items print their business name directly. Other items are built fresh with
				// a null convertView and printed one level deeper, with a dash prefix.
				if (adapter.getItem(i) instanceof ShopInfo) {
					System.out.println(indent + "- " + ((ShopInfo) adapter.getItem(i)).businessName);
				} else {
					print(adapter.getView(i, null, (AbsListView) v), indent + "- ");
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
