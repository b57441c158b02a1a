/*
 * Runs SplashActivity through its launch steps against the test backend. It restores a saved
 * login, downloads start-up images into the cache dir's v1 folder, stores a location fix, and
 * shows an update prompt that gates moving on. setUp puts the backend version at verCode 1 with no
 * forced minimum; the tests that keep it expect no prompt. Several tests read the private mStep
 * counter or call private methods by reflection, to see progress the UI does not show.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.lorvilio.jxtp.util.SerializableDataUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {
	private App app;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		prefs = new SharedPreferencesUtil(app);
		backend.data.getAsJsonObject("version").addProperty("verCode", 1);
		backend.data.getAsJsonObject("version").addProperty("forceMiniVer", 0);
	}

	/**
	 * Stores the image config and fills v1 with copies of one image from the backend. The file
	 * names must match the names the splash looks for.
	 */
	private void cacheImages(String config, String... names) throws Exception {
		prefs.cacheData(Key.App_Loading_Img, config);
		File dir = new File(app.getCacheDir(), "v1");
		dir.mkdirs();
		for (String name : names) {
			try (InputStream in = new URL(CommonData.SEVER_HOST + "/img/a.png").openStream();
					FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				in.transferTo(out);
			}
		}
	}

	@Test
	public void firstRunRestoresLoginFetchesImagesLocatesAndOpensGuideAfterOptionalUpdate() throws Exception {
		UserInfo saved = new UserInfo();
		saved.userId = "3";
		saved.trueName = "李四";
		// Serialises a user under Current_Login_user. The splash restores it into
		// CommonData.mUserInfo during setup, which is checked right after.
		new SerializableDataUtil<UserInfo>().serializableObj(saved, Key.Current_Login_user);
		// The granted permission and a last-known GPS fix let the location step store the
		// "lat;lng" text checked below.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.17);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// verCode 2 with forceMiniVer 0 brings up an optional prompt that has a "later" button.
		backend.data.getAsJsonObject("version").addProperty("verCode", 2);

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("李四", CommonData.mUserInfo.trueName);
		final File v1 = new File(app.getCacheDir(), "v1");
		waitFor("the update prompt, images and location", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& new File(v1, "2.jpg").length() > 0 && prefs.getCacheData(Key.Location_Data) != null);
		assertTrue(new File(v1, "1.jpg").length() > 0);
		assertTrue(prefs.getCacheData(Key.App_Loading_Img).contains("\"version\":1"));
		assertEquals("30.25;120.17", prefs.getCacheData(Key.Location_Data));
		// The splash stays open while the prompt is up. Choosing "later" finishes it and goes on
		// to the guide, because the guide-shown flag was never set.
		assertFalse(splash.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_next), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the splash to finish", () -> splash.isFinishing());
		follow(splash, GuideActivity.class);
	}

	@Test
	public void cachedImagesRotateOnceBeforeMain() throws Exception {
		// Marks the guide as shown, so the splash goes on to MainActivity instead.
		prefs.cacheData(Key.Guide_IS_Showed, "1");
		// The validity window spans the present and two image files are cached, so the splash
		// displays them.
		cacheImages("{\"startTime\":\"2020-01-01\",\"endTime\":\"2099-12-31\",\"version\":1}", "2.jpg", "10.jpg");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Field step = SplashActivity.class.getDeclaredField("mStep");
		step.setAccessible(true);
		final ImageView img = (ImageView) splash.findViewById(R.id.ivImg_activity_splash);
		// mStep reaching 3 and an image being set happen while the splash is still open. Three
		// more seconds of looper time cover the rotation, after which it finishes into
		// MainActivity.
		waitFor("the other three steps and the first image", () -> step.getInt(splash) == 3 && img.getDrawable() != null);
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cachedImagesAreShownInSortOrder() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v1");
		File[] files = { new File(dir, "3.jpg"), new File(dir, "1.jpg"), new File(dir, "2.jpg") };
		java.lang.reflect.Method sort = SplashActivity.class.getDeclaredMethod("sortFiles", File[].class);
		sort.setAccessible(true);
		// The activity is only built, not created; sortFiles needs no lifecycle and no real files.
		// Input 3, 1, 2 comes back as 1, 2, 3.
		File[] sorted = (File[]) sort.invoke(Robolectric.buildActivity(SplashActivity.class).get(), (Object) files);
		assertEquals("1.jpg 2.jpg 3.jpg", sorted[0].getName() + " " + sorted[1].getName() + " " + sorted[2].getName());
	}

	@Test
	public void silentImageServerTimesOut() throws Exception {
		prefs.cacheData(Key.Guide_IS_Showed, "1");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Field step = SplashActivity.class.getDeclaredField("mStep");
		step.setAccessible(true);
		// Waiting for mStep 4 first means any step to 5 can only come from the manual download
		// below.
		waitFor("the launch steps", () -> step.getInt(splash) == 4);
		// The socket stays open for the whole wait. Connections to it succeed, but it never sends
		// a byte, so the second image can only end through a timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			String img = "{\"imagePath\":\"%s/img/a.png\",\"sortOrder\":\"%d\"}";
			String config = "{\"version\":7,\"imgs\":[" + String.format(img, CommonData.SEVER_HOST, 1) + ","
					+ String.format(img, "http://localhost:" + silent.getLocalPort(), 2) + "]}";
			Method download = SplashActivity.class.getDeclaredMethod("downLoadImg", String.class);
			download.setAccessible(true);
			download.invoke(splash, config);
			waitFor("the download to give up", () -> step.getInt(splash) == 5);
		}
	}

	@Test
	public void staleImagesAreSkippedAndForcedUpdateOnlyOffersUpdateOrExit() throws Exception {
		// The validity window lies wholly in the past, so the cached image is skipped and no
		// drawable is set.
		cacheImages("{\"startTime\":\"2020-01-01\",\"endTime\":\"2021-01-01\",\"version\":1}", "1.jpg");
		// forceMiniVer 2 makes the update forced, and the negative button becomes "exit".
		backend.data.getAsJsonObject("version").addProperty("verCode", 3);
		backend.data.getAsJsonObject("version").addProperty("forceMiniVer", 2);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(((ImageView) splash.findViewById(R.id.ivImg_activity_splash)).getDrawable());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Accepting the update finishes the splash and starts UpdateSoftActivity with the
		// backend's apk address. The second getNextStartedActivity returning null shows that
		// nothing else was started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UpdateSoftActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CommonData.SEVER_HOST + "/download/app.apk", next.getStringExtra("softAddress"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
