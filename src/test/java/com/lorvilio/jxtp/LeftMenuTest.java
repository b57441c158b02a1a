/*
 * Tests MainActivity's left menu, an ExpandableListView. Group 0 holds the push toggle, clear
 * cache and version check, and group 1 opens the about pages. The tests also cover the login/exit
 * button and back-key handling of the sliding pane. A fresh activity is set up before every test.
 * child expands a group and clicks one of its children by flat position, and dialogs are read from
 * the latest AlertDialog shadow.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.db.PushMsgDao;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;
import com.umeng.message.PushAgent;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LeftMenuTest extends AppTestBase {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ExpandableListView menu;
	private SharedPreferencesUtil prefs;

	@Before
	public void openMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		menu = (ExpandableListView) main.findViewById(R.id.expandListView_main_left_layout);
		prefs = new SharedPreferencesUtil(main);
	}

	private void child(int group, int child) {
		// Child rows exist only once their group is expanded. The idle lets the list rebuild
		// before the flat position is computed from the packed one.
		menu.expandGroup(group);
		shadowOf(Looper.getMainLooper()).idle();
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private boolean pushBoxChecked() {
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the group header, so after expanding group 0, row 1 holds child 0, the push
		// switch.
		return ((CheckBox) menu.getChildAt(1).findViewById(R.id.chkBox_left_menu_child_item_layout)).isChecked();
	}

	/**
	 * The version check shows a ProgressDialog while it asks the server, and the earlier prompt
	 * stays the latest dialog until a new one appears. Both must be skipped.
	 */
	private static AlertDialog dialogAfter(final AlertDialog before) throws Exception {
		waitFor("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pushToggle() {
		PushAgent push = PushAgent.getInstance(main);
		assertTrue(push.isEnabled());
		// The first click stores "close" and disables push. The second removes the key and enables
		// it again.
		child(0, 0);
		assertEquals("close", prefs.getCacheData(Key.Push_Msg_toggle));
		assertFalse(push.isEnabled());
		assertFalse(pushBoxChecked());
		child(0, 0);
		assertNull(prefs.getCacheData(Key.Push_Msg_toggle));
		assertTrue(push.isEnabled());
		assertTrue(pushBoxChecked());
	}

	@Test
	public void clearCache() throws Exception {
		prefs.cacheData(Key.Home_Adv, "[]");
		CommonData.mUserInfo = new UserInfo();
		// The user is set only while saving, so the message is stored under user 3. It is cleared
		// again so the menu stays logged out.
		CommonData.mUserInfo.userId = "3";
		PushMsgDao dao = new PushMsgDao(main);
		dao.save(new MessageInfo());
		CommonData.mUserInfo = null;
		File images = new File(main.getCacheDir(), "v1");
		images.mkdirs();
		new File(images, "1.jpg").createNewFile();
		child(0, 1);
		// Confirming clears the cached preferences, the stored messages and the v1 image folder
		// together.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getCacheData(Key.Home_Adv));
		assertTrue(dao.getAllMessage("3").isEmpty());
		assertFalse(images.exists());
	}

	@Test
	public void versionCheck() throws Exception {
		JsonObject version = backend.data.getAsJsonObject("version");
		version.addProperty("verCode", 1);
		version.addProperty("forceMiniVer", 0);
		// verCode 1 gives only the no-new-version toast; raising it to 2 below brings up the
		// optional prompt.
		child(0, 2);
		waitFor("no new version", () -> main.getString(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));
		version.addProperty("verCode", 2);
		child(0, 2);
		AlertDialog update = dialogAfter(null);
		assertEquals(version.get("des").getAsString(), shadowOf(update).getMessage());
		assertEquals(main.getString(R.string.update_next), update.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateSoftActivity.class.getName(), next.getComponent().getClassName());
		// The download address is built from the backend's port, the same host the app calls.
		assertEquals("http://localhost:" + backend.getPort() + "/download/app.apk", next.getStringExtra("softAddress"));
		version.addProperty("forceMiniVer", 2);
		child(0, 2);
		// Passing the earlier prompt makes dialogAfter wait for the new forced one. Unlike the
		// optional prompt, it cannot be cancelled.
		AlertDialog forced = dialogAfter(update);
		assertEquals(main.getString(R.string.update_exit), forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void aboutPages() {
		for (int option = 1; option <= 2; option++) {
			// Options 1 and 2 map to children 0 and 1 of group 1 and travel as the "option" extra.
			child(1, option - 1);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(option, next.getIntExtra("option", 0));
		}
	}

	@Test
	public void loginButtonAndLogout() throws Exception {
		TextView button = (TextView) main.findViewById(R.id.btnExit_main_left_menu_layout);
		assertEquals("登录", button.getText().toString());
		button.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("13800000005", "user1234");
		// Pausing and resuming makes the menu redraw from the new login state.
		controller.pause().resume();
		assertEquals("退出", button.getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.tvMsg_main_left_menu_layout)).getText().toString().contains("李四"));
		// Switching to the second tab first lets the last assertion show that logout returns to
		// the first tab.
		main.findViewById(R.id.rBtnTab02_activity_main).performClick();
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CommonData.mUserInfo);
		assertEquals("登录", button.getText().toString());
		assertTrue(((RadioButton) main.findViewById(R.id.rBtnTab01_activity_main)).isChecked());
	}

	/** Draws frames, as the screen would, so the pane's slide runs. */
	private void frames() {
		View decor = main.getWindow().getDecorView();
		// createBitmap throws on zero width or height, so this relies on the decor already having
		// been laid out.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			decor.draw(new Canvas(b));
		}
	}

	@Test
	public void backOnceWarnsOrClosesMenu() {
		SlidingPaneLayout pane = (SlidingPaneLayout) main.findViewById(R.id.spl_main_left_menu_layout);
		// The title bar's left icon opens the pane.
		main.onClick(main.findViewById(R.id.ivLeft_common_title_layout));
		frames();
		assertTrue(pane.isOpen());
		// With the pane open, back only closes it and reports the key as handled without a toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		frames();
		assertFalse(pane.isOpen());
		assertNull(ShadowToast.getLatestToast());
		// one press only: a second within 2 s calls App.exit
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
