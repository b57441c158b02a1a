/*
 * Tests parts of com.obvalin.aic through Recorder, a BasicActivity subclass whose hooks append
 * their names to one static list. Before each test, the default uncaught-exception handler is
 * saved and the list is cleared. Any initialised ImageLoader is also destroyed, so that
 * initialisation by BasicActivity can be observed; the handler is restored afterwards. Other tests
 * load QuadrateAsyncImageView images from the backend, both by asynchronous setUrl and by a
 * blocking call on a worker thread. The last tests have ScreenShotUtil write a view to a JPEG in
 * the files directory or return null.
 */
package com.obvalin.aic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.lorvilio.jxtp.AppTestBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvalin.aic.activity.BasicActivity;
import com.obvalin.aic.util.ScreenShotUtil;
import com.obvalin.aic.view.QuadrateAsyncImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FrameworkTest extends AppTestBase {
	private Thread.UncaughtExceptionHandler original;

	public static class Recorder extends BasicActivity {
		/**
		 * Static and shared by every Recorder instance, hence cleared before each test.
		 */
		static final List<String> calls = new ArrayList<>();

		protected void getIntentParams() {
			calls.add("getIntentParams");
		}

		protected void initAquery() {
			calls.add("initAquery");
		}

		protected void initLayout() {
			calls.add("initLayout");
		}

		protected void prepareData() {
			calls.add("prepareData");
		}

		protected void aicHandleMessage(Message msg) {
			calls.add("message " + msg.what);
		}
	}

	@Before
	public void keepHandler() {
		original = Thread.getDefaultUncaughtExceptionHandler();
		Recorder.calls.clear();
		// ImageLoader is a process-wide singleton; destroying it first means the isInited check
		// below proves that setup initialised it.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void basicActivityInitOrderRegistrationAndCrashLog() throws Exception {
		List<Throwable> handed = new ArrayList<>();
		// Installed before any activity is built. The later assertions expect BasicActivity's own
		// handler to write crash.log and then pass the exception on to this one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		Recorder a = Robolectric.buildActivity(Recorder.class).setup().get();
		// Setup must call the four hooks in exactly this order.
		assertEquals(Arrays.asList("getIntentParams", "initAquery", "initLayout", "prepareData"), Recorder.calls);
		assertTrue(ImageLoader.getInstance().isInited());
		a.getmHandler().sendEmptyMessage(7);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 4 is the first entry after the four setup hooks, so the handled message must land
		// there.
		assertEquals("message 7", Recorder.calls.get(4));
		// A second activity is set up before the crash. handed must still end with a single boom,
		// so repeated setup may not cause the exception to be delivered twice.
		Robolectric.buildActivity(Recorder.class).setup();
		RuntimeException boom = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertEquals(Arrays.asList(boom), handed);
		String log = new String(Files.readAllBytes(new File(a.getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("java.lang.RuntimeException: boom"));
	}

	@Test
	public void quadrateImageViewLoadsBitmapOrPlaceholder() throws Exception {
		Recorder host = Robolectric.buildActivity(Recorder.class).setup().get();
		QuadrateAsyncImageView ok = new QuadrateAsyncImageView(host), bad = new QuadrateAsyncImageView(host);
		ok.setUrl("http://localhost:" + backend.getPort() + "/img/goods1.png");
		bad.setUrl("http://localhost:" + backend.getPort() + "/img/none.jpg");
		// Captured right after setUrl so the wait below can detect any replacement of the loading
		// drawable.
		Drawable loading = bad.getDrawable();
		// goods1.png must decode to an 8 px wide bitmap. For the missing image, any drawable other
		// than the loading one ends the wait, and that drawable is then expected to be 48 px wide.
		waitFor("the image", () -> ok.getDrawable() instanceof BitmapDrawable && ok.getDrawable().getIntrinsicWidth() == 8);
		waitFor("the failure", () -> bad.getDrawable() != loading);
		assertEquals(48, bad.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void quadrateImageViewLoadsSyncOffTheMainThread() throws Exception {
		Recorder host = Robolectric.buildActivity(Recorder.class).setup().get();
		QuadrateAsyncImageView v = new QuadrateAsyncImageView(host);
		host.setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
		// The blocking load runs on a worker thread; load.get() waits for its bitmap while the
		// main thread stays free.
		FutureTask<Bitmap> load = new FutureTask<>(() -> v.setUrlAndGetBm("http://localhost:" + backend.getPort() + "/img/goods1.png"));
		new Thread(load).start();
		assertEquals(8, load.get().getWidth());
		// The main looper is drained before the scale type is checked, so view changes queued
		// there by the load are applied first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScaleType.FIT_XY, v.getScaleType());
	}

	@Test
	public void screenShotFailureReturnsNull() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A TextView that was never laid out has zero size, and the call returns null.
		assertNull(ScreenShotUtil.takeScreenShot(app, new TextView(app)));
		File notADir = File.createTempFile("shot", ".jpg", app.getCacheDir());
		// getFilesDir is replaced by a plain file, so the JPEG cannot be written into it. null
		// comes back even for a laid-out 10 by 10 view.
		Context noFolder = new ContextWrapper(app) {
			public File getFilesDir() {
				return notADir;
			}
		};
		View v = new View(app);
		v.layout(0, 0, 10, 10);
		assertNull(ScreenShotUtil.takeScreenShot(noFolder, v));
	}

	@Test
	public void screenShotSavesViewAsJpeg() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TextView v = new TextView(app);
		v.setText("shot");
		// Measured and laid out at exactly 120 by 80, which the decoded bitmap must match.
		v.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 120, 80);
		File f = new File(ScreenShotUtil.takeScreenShot(app, v));
		assertEquals(app.getFilesDir(), f.getParentFile());
		byte[] b = Files.readAllBytes(f.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue(b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8);
		Bitmap bm = BitmapFactory.decodeFile(f.getPath());
		assertEquals(120, bm.getWidth());
		assertEquals(80, bm.getHeight());
		// The drawing cache must be switched back off after the capture.
		assertFalse(v.isDrawingCacheEnabled());
	}
}
