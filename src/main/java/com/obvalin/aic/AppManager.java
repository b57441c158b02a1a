package com.obvalin.aic;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity和公共的图片加载器。图片加载器在第一个Activity加入时初始化。
 */
public class AppManager {
	private static final AppManager mInstance = new AppManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return mInstance;
	}

	public synchronized void addActivity(Activity activity) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 加载中、地址为空和加载失败时都显示defaultImageRes */
	public static DisplayImageOptions getOptions(int defaultImageRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImageRes)
				.showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
