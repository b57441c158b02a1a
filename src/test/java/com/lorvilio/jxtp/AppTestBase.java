package com.lorvilio.jxtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.ShopBackend;

import com.lorvilio.jxtp.common.CommonData;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend stand-in started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ShopBackend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = ShopBackend.start(0);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void pointAtBackend() {
		CommonData.SEVER_HOST = "http://localhost:" + backend.getPort();
		CommonData.mUserInfo = null;
	}

	/** Runs the main looper until the condition holds, as the app's own callbacks arrive. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Logs in through LoginActivity, as the user would; returns the screen for its toasts. */
	public static LoginActivity login(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etPhone_activity_login)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword_activity_login)).setText(password);
		final int toasts = ShadowToast.shownToastCount();
		login.login(null);
		waitFor("the login answer", () -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
