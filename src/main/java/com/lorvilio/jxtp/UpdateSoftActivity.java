/*
 * Downloads an update package from the launching intent's "softAddress" extra, checks that it is
 * signed like the running app, and opens the system installer on it. doUpdate runs on a background
 * thread started from onCreate and again from the retry button. It reaches the UI only through the
 * handler hdl, which moves the progress bar or, on failure, shows the back and retry buttons. Each
 * run replaces the same job.apk file.
 */
package com.lorvilio.jxtp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateSoftActivity extends BaseActivity {

	/**
	 * Message codes handled by hdl; progress messages carry their percentage under the bundle key
	 * "progress".
	 */
	private static final int REFRESHPROGRESS = 0;// 刷新进度
	private static final int ERROR = 1;// 下载出错
	private ProgressBar mPb;
	private TextView mTvNoti;
	private String mUpdateURL;
	private View mBtnBack = null;
	private Button mBtnReDownLoad = null;
	private String mChannel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updateactivity);
		mTvNoti = (TextView) findViewById(R.id.tvNoti_update);
		mPb = (ProgressBar) findViewById(R.id.pb_update);
		mBtnBack = findViewById(R.id.ivLeft_common_title_layout);
		mBtnReDownLoad = (Button) findViewById(R.id.btnReDownLoad);
		// The launching intent must carry extras; with none, getExtras() returns null and onCreate
		// fails here.
		mUpdateURL = this.getIntent().getExtras().getString("softAddress");

		mBtnReDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// Network access may not run on the main thread, so retry starts a new
						// thread, just as onCreate does.
						doUpdate(mUpdateURL);
					}
				}.start();
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new Thread() {
			public void run() {
				doUpdate(mUpdateURL);
			}
		}.start();
	}

	/**
	 * Any exception while connecting, writing or checking ends the run with an ERROR message and
	 * no install. Otherwise the file is written in reads of up to 1024 bytes, each followed by a
	 * progress message, and then verified. A failed check deletes the file and also reports ERROR.
	 */
	public void doUpdate(String updateURL) {
		File apkFile = null;
		try {
			URL url = new URL(updateURL);

			HttpURLConnection hc = (HttpURLConnection) url.openConnection();

			hc.setConnectTimeout(15000);
			hc.setReadTimeout(15000);
			InputStream in = hc.getInputStream();
			int totalSize = hc.getContentLength();
			int curSize = 0;
			File updateDir = null;

			// Always in the app's own storage, which other apps can't write, so the file that
			// passes the signature check below is the one installed.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				updateDir = new File(getFilesDir().getPath()
						+ "/innervationjob/apk/");
			} else {
				updateDir = new File("/data/data/com.lorvilio.jxtp/apk");
			}

			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}

			apkFile = new File(updateDir.getPath(), "job.apk");
			// Removing and recreating the file makes each download start from an empty job.apk.
			if (apkFile.exists()) {
				apkFile.delete();
			}
			apkFile.createNewFile();

			// 修改文件夹 705 为可读可写可执行 。 604为为可读可写
			try {
				Runtime.getRuntime().exec("chmod 705 " + updateDir.getPath());
				Runtime.getRuntime().exec("chmod 604 " + apkFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}

			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] bytes = new byte[1024];
			int c;
			while ((c = in.read(bytes)) != -1) {
				out.write(bytes, 0, c);
				curSize += c;
				// One message per read of up to 1024 bytes. For example, 512000 of 1024000 bytes
				// gives 50; without a content length (-1) it stays 0.
				int progress = totalSize > 0 ? (int) (curSize * 100L / totalSize) : 0;

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("progress", progress);
				msg.what = REFRESHPROGRESS;
				msg.setData(b);
				hdl.sendMessage(msg);
			}

			in.close();
			out.close();

			if (!isSignedLikeThisApp(apkFile)) {
				apkFile.delete();
				hdl.sendEmptyMessage(ERROR);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			hdl.sendEmptyMessage(ERROR);
			return;
		}

		// 自动安装
		String apkUpdatePath = apkFile.getPath();
		if (apkFile != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkUpdatePath), "application/vnd.android.package-archive");
			startActivity(intent);
			UpdateSoftActivity.this.finish();
		}
	}

	/**
	 * Returns true only when the package manager can parse the archive with its signatures, its
	 * package name equals this app's, and its signature array matches the installed app's element
	 * by element in the same order. A parse failure, or no installed entry for this package, gives
	 * false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This field is created on the main thread along with the activity. handleMessage therefore
	 * runs there and can update views that doUpdate's worker thread must not touch.
	 */
	Handler hdl = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case REFRESHPROGRESS:
				mTvNoti.setText("正在下载文件,请稍候...");
				// Hiding retry while bytes arrive stops the user from starting a second download
				// until ERROR shows the button again.
				mBtnBack.setVisibility(View.GONE);
				mBtnReDownLoad.setVisibility(View.GONE);
				data = msg.getData();
				mPb.setProgress(data.getInt("progress"));
				break;
			case ERROR:
				mBtnBack.setVisibility(View.VISIBLE);
				mBtnReDownLoad.setVisibility(View.VISIBLE);
				mTvNoti.setText("下载失败,请重试");
				break;
			default:
				break;
			}
		}
	};
}
