/*
 * Checks UpdateSoftActivity's download screen against the backend. open builds the activity with a
 * softAddress extra that points at a backend path and keeps references to its progress bar and
 * retry view. Each test then waits until the retry view becomes visible. External storage is
 * marked mounted before every test, so the activity sees it as available.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTestBase {
	private UpdateSoftActivity update;
	private ProgressBar progress;
	private View retry;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void unsignedDownloadIsDroppedAndRetried() throws Exception {
		open("/download/app.apk");
		waitFor("the failed check", () -> retry.getVisibility() == View.VISIBLE);
		// The bytes did arrive, so progress reads 100 even though the package is then rejected.
		assertEquals(100, progress.getProgress());
		assertEquals("下载失败,请重试", ((TextView) update.findViewById(R.id.tvNoti_update)).getText().toString());
		File dir = new File(update.getFilesDir(), "innervationjob/apk");
		assertTrue(dir.isDirectory());
		// The apk directory was created but holds no job.apk, so the rejected file did not stay on
		// disk.
		assertFalse(new File(dir, "job.apk").exists());
		// The bar is reset to 0 so the next wait can only pass once the retried download reaches
		// 100 again.
		progress.setProgress(0);
		retry.performClick();
		waitFor("the second download", () -> progress.getProgress() == 100 && retry.getVisibility() == View.VISIBLE);
		assertFalse(update.isFinishing());
	}

	@Test
	public void missingPackageShowsRetryWithoutProgress() throws Exception {
		open("/download/none.apk");
		waitFor("the failure", () -> retry.getVisibility() == View.VISIBLE);
		// A missing package fails before any bytes arrive, so the bar stays at 0 and the title's
		// left icon stays visible.
		assertEquals(0, progress.getProgress());
		assertEquals(View.VISIBLE, update.findViewById(R.id.ivLeft_common_title_layout).getVisibility());
	}

	private void open(String path) {
		Intent intent = new Intent().putExtra("softAddress", "http://localhost:" + backend.getPort() + path);
		update = Robolectric.buildActivity(UpdateSoftActivity.class, intent).setup().get();
		progress = (ProgressBar) update.findViewById(R.id.pb_update);
		retry = update.findViewById(R.id.btnReDownLoad);
	}
}
