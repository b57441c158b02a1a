/*
 * Runs the launch screen: it restores the saved login and then starts four asynchronous tasks in
 * parallel, which are cached splash-image rotation, fetching a new splash-image config, checking
 * the app version and getting a location. Each task calls stepUpper once it is done and then
 * toMainActivity, and toMainActivity only navigates once mStep reaches 4. Images downloaded this
 * run go into a version-numbered cache directory and are shown on a later launch, because
 * showLoadingImg reads the cached config before getLoadingImg replaces it. A required update can
 * end the flow early by opening the update screen or exiting the app.
 */
package com.lorvilio.jxtp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.LastVerInfo;
import com.lorvilio.jxtp.mobile.UserInfo;
import com.lorvilio.jxtp.parser.CheckVersionParser;
import com.lorvilio.jxtp.parser.GetLoadingParser;
import com.lorvilio.jxtp.util.DateUtil;
import com.lorvilio.jxtp.util.LBSUtil;
import com.lorvilio.jxtp.util.SerializableDataUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Interval between showing successive splash images, which is also the gap between the "show"
	 * messages that the handler schedules for itself.
	 */
	private final long delayMillis = 2000;// 图片切换时间2秒

	private AQuery mAQuery;// 图片异步加载

	private ImageView mIvImg;// 显示图片

	/**
	 * Counts completed startup tasks; toMainActivity tests for exactly 4, so each task must add
	 * exactly one step.
	 */
	private int mStep;// 已完成的异步步骤数（启动图片、获取启动图片、版本检测、定位），达到4时进入下一个页面

	private File[] mFiles;// 存放当前加载的启动图片

	private int mCurrentIndex;// 轮转的索引

	private boolean mIsRepeat;// 当前是否反复轮转

	/**
	 * Drives the image rotation with two messages: 0 shows mFiles[mCurrentIndex] and schedules
	 * itself again after delayMillis, and 1, sent one second later, advances the index.
	 */
	private Handler mMyHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {// 轮转图片
				mAQuery.id(mIvImg).image(mFiles[mCurrentIndex], 0);
				sendEmptyMessageDelayed(1, 1000);
				sendEmptyMessageDelayed(0, delayMillis);
			} else if (msg.what == 1) {// 轮转图片的索引为叠加
				mCurrentIndex++;
				if (mCurrentIndex >= mFiles.length) {
					mCurrentIndex = 0;
					// mIsRepeat ensures the rotation counts as a finished step only on its first
					// wrap; later wraps just retry navigation while the other tasks finish.
					if (!mIsRepeat) {
						mIsRepeat = true;
						stepUpper("轮换图片");
					}
					toMainActivity();
				}
			}
		}
	};

	private SharedPreferencesUtil mPreferencesUtil;// 数据存储工具

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is applied before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mPreferencesUtil = new SharedPreferencesUtil(this);
		mAQuery = new AQuery(this);
		reShowUserInfo();
		mIvImg = (ImageView) findViewById(R.id.ivImg_activity_splash);
		showLoadingImg();
		getLoadingImg();
		checkUpdate();
		startLocate();
	}

	/**
	 * 重新显示已经登录的UserInfo
	 */
	private void reShowUserInfo() {
		// If restoring fails, the exception is printed and CommonData.mUserInfo keeps whatever
		// value it had before.
		try {
			CommonData.mUserInfo = new SerializableDataUtil<UserInfo>().unSerializableObj(Key.Current_Login_user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag argument is ignored; only the counter changes.
	 */
	private void stepUpper(String tag) {
		mStep++;
	}

	/**
	 * 显示之前已经获取到的广告图片
	 */
	private void showLoadingImg() {
		// Rotation starts only when the cached config has a start and end time with the current
		// time strictly between them, a version, and an existing, non-empty version directory;
		// otherwise, or if parsing throws, this task counts as done at once.
		String strJson = mPreferencesUtil.getCacheData(Key.App_Loading_Img);
		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject jsonObj = new JSONObject(strJson);
				if (jsonObj.has("startTime") && !jsonObj.isNull("startTime") && jsonObj.has("endTime") && !jsonObj.isNull("endTime")) {
					String format = "yyyy-MM-dd";
					Date startTime = DateUtil.parseTime(jsonObj.getString("startTime"), format);
					Date endTime = DateUtil.parseTime(jsonObj.getString("endTime"), format);
					long currentTime = System.currentTimeMillis();
					if (currentTime < endTime.getTime() && currentTime > startTime.getTime()) {// 在有效期内
						if (jsonObj.has("version") && !jsonObj.isNull("version")) {
							int version = jsonObj.getInt("version");
							File dir = getCacheLoadDir(version);
							if (dir.exists()) {// 加载图片
								mFiles = dir.listFiles();
								if (mFiles != null && mFiles.length > 0) {
									// 对file中的图片进行排序
									mFiles = sortFiles(mFiles);
									// Returning here defers this task's step until the handler
									// completes its first full cycle of images.
									mMyHandler.sendEmptyMessage(0);
									return;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		stepUpper("没有配置启动图片");
		toMainActivity();
	}

	/**
	 * Each config version gets its own cache subdirectory such as "v3", so a new version downloads
	 * into a fresh directory.
	 */
	private File getCacheLoadDir(int version) {
		return new File(getCacheDir(), "v" + version);
	}

	/**
	 * Comparing canonical paths rejects any name that resolves outside dir, such as "../x", with
	 * an IOException, which downLoadImg treats as a failed download.
	 */
	private File resolveInDir(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Sorts in place by the number in each file name, so "3.jpg, 1.jpg, 2.jpg" becomes "1.jpg,
	 * 2.jpg, 3.jpg". A name that is not a number makes parseInt throw, and showLoadingImg's catch
	 * then skips the rotation.
	 */
	private File[] sortFiles(File[] files) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				System.out.println("图片地址：" + files[i]);
				int curNum = Integer.parseInt((files[i]).getName().replace(".jpg", ""));
				for (int j = i + 1; j < files.length; j++) {
					int nextNum = Integer.parseInt((files[j]).getName().replace(".jpg", ""));
					if (nextNum < curNum) {
						String fileAddres = files[i].getAbsolutePath();
						files[i] = files[j];
						files[j] = new File(fileAddres);
						curNum = nextNum;
					}
				}
			}
		}
		return files;
	}

	/**
	 * 
	 * 获取启动图片
	 */
	private void getLoadingImg() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GetLoadingParser.MyRequestBody body = new GetLoadingParser.MyRequestBody();
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				// A successful reply is cached before downloading starts, so the next launch's
				// showLoadingImg finds the config; this launch does not switch to the new images.
				if (response != null) {
					GetLoadingParser paser = new GetLoadingParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& !TextUtils.isEmpty(paser.getResponse().mBody.data)) {
						// 缓存配置并下载图片
						String data = paser.getResponse().mBody.data;
						mPreferencesUtil.cacheData(Key.App_Loading_Img, data);
						downLoadImg(data);
						return;
					}
				}
				stepUpper("获取启动图片-无");
				toMainActivity();
			}
		});
	}

	/**
	 * 下载启动图片
	 * 
	 * @param data
	 *            : 启动图片配置
	 */
	private void downLoadImg(final String data) {
		// The download runs on a worker thread; every completion path goes back through
		// runOnUiThread because stepUpper and toMainActivity change activity state.
		new Thread() {
			public void run() {
				File dir = null;
				try {
					JSONObject jsonObj = new JSONObject(data);
					if (jsonObj.has("version") && !jsonObj.isNull("version")) {
						final int version = jsonObj.getInt("version");
						dir = getCacheLoadDir(version);
						// An existing version directory is taken to mean this version's images are
						// already present, so nothing is downloaded again.
						if (dir.exists()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stepUpper("获取启动图片-无新版本");
									toMainActivity();
								}
							});
							return;
						} else {
							if (jsonObj.has("imgs") && !jsonObj.isNull("imgs")) {
								JSONArray jsonArr = jsonObj.getJSONArray("imgs");
								for (int i = 0; i < jsonArr.length(); i++) {
									String imagePath = jsonArr.getJSONObject(i).getString("imagePath");
									String sortOrder = jsonArr.getJSONObject(i).getString("sortOrder");
									new File(getCacheLoadDir(version), sortOrder + ".jpg");
									HttpURLConnection hc = (HttpURLConnection) new URL(imagePath).openConnection();
									hc.setConnectTimeout(15000);
									hc.setReadTimeout(15000);
									InputStream in = hc.getInputStream();
									File folder = getCacheLoadDir(version);
									if (!folder.exists()) {
										folder.mkdirs();
									}
									// Each image is saved as "<sortOrder>.jpg", the numeric name
									// that sortFiles orders by; an older file of the same name is
									// deleted first.
									File file = resolveInDir(folder, sortOrder + ".jpg");
									if (file.exists()) {
										file.delete();
									}
									file.createNewFile();
									FileOutputStream out = new FileOutputStream(file);
									byte[] bytes = new byte[1024];
									int c = -1;
									while ((c = in.read(bytes)) != -1) {
										out.write(bytes, 0, c);
									}
									in.close();
									out.close();
									hc.disconnect();
								}
								// Counted as done only after every image in the array has been
								// written.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										stepUpper("获取启动图片-下载完毕");
										toMainActivity();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A version directory that exists counts as fully downloaded, so a partial one
					// is removed and the next launch downloads it again.
					File[] parts = dir == null ? null : dir.listFiles();
					if (parts != null) {
						for (File f : parts) {
							f.delete();
						}
						dir.delete();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stepUpper("获取启动图片-下载失败");
							toMainActivity();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 检测最新版本
	 */
	private void checkUpdate() {
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		CheckVersionParser.MyRequestBody body = new CheckVersionParser.MyRequestBody();
		request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null) {
					CheckVersionParser paser = new CheckVersionParser(response);
					if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
							&& paser.getResponse().mBody.data != null) {
						logicNewVersion(paser.getResponse().mBody.data);
						return;
					}
				}
				stepUpper("版本检测");
				toMainActivity();
			}
		});
	}

	/**
	 * 处理最新版本
	 * 
	 * @param verInfo
	 *            : 最新版本，描述
	 */
	private void logicNewVersion(final LastVerInfo verInfo) {
		// A failure while reading the installed version, for example a missing package entry,
		// counts the version check as done so startup is not blocked.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			int currentVer = pi.versionCode;
			// Prompts when the installed code is below either the forced minimum or the latest;
			// e.g. with forceMiniVer 6 and verCode 8, version 5 gets a forced prompt and version 7
			// an optional one.
			if (currentVer < verInfo.forceMiniVer ||  currentVer < verInfo.verCode) {// 有最新版本，或者低于最小版本，必须要提示用户进行更新
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
				builder.setTitle("更新提示");
				builder.setMessage(verInfo.des);
				// The dialog cannot be dismissed, so the task finishes only through one of its
				// buttons.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toUpdateActivity(verInfo);
					}
				});
				// Below the forced minimum the only other choice exits the app; otherwise "next
				// time" counts the check as done and continues startup.
				if (currentVer < verInfo.forceMiniVer) {
					builder.setNegativeButton(R.string.update_exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							App.getInstance().exit();
						}
					});
				} else {
					builder.setNegativeButton(R.string.update_next, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stepUpper("版本检测");
							toMainActivity();
						}
					});
				}
				builder.create().show();
			} else {
				stepUpper("版本检测");
				toMainActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stepUpper("版本检测");
			toMainActivity();
		}
	}

	/**
	 * LBS定位
	 */
	private void startLocate() {
		LBSUtil lbsUtil = new LBSUtil();
		lbsUtil.getLocation(getApplicationContext(), new LBSUtil.OnLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				stepUpper("定位完成");
				SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(SplashActivity.this);
				// The location is stored as "latitude;longitude", e.g. "31.2;121.5".
				String value = location.getLatitude() + ";" + location.getLongitude();
				prefUtil.cacheData(Key.Location_Data, value);
				toMainActivity();
			}
		});
	}

	/**
	 * Opening the update screen finishes this activity without adding a step, so the main screen
	 * is not reached from here.
	 */
	private void toUpdateActivity(LastVerInfo verInfo) {
		Intent intent = new Intent(this, UpdateSoftActivity.class);
		intent.putExtra("softAddress", verInfo.downloadUrl);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断是否进入主页
	 */
	private synchronized void toMainActivity() {
		// Guards against a second navigation once one path has already called finish.
		if (isFinishing()) {
			return;
		}
		if (mStep == 4) {
			String showed = mPreferencesUtil.getCacheData(Key.Guide_IS_Showed);
			// An empty guide flag means the guide has never been shown, so the guide screen opens
			// instead of the main one.
			if (TextUtils.isEmpty(showed)) {// 显示引导页面
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
			} else {// 直接显示主页面
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Removing both pending message types stops the rotation from rescheduling itself after
		// the activity is destroyed.
		mMyHandler.removeMessages(0);
		mMyHandler.removeMessages(1);
		super.onDestroy();
	}
}
