package com.lorvilio.jxtp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;

/**
 * 首次启动的引导页，点击最后一页进入主页面，之后不再显示
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private final int[] mGuideImgs = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private RadioGroup mRgPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideview);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vpGuide_splash);
		mRgPoint = (RadioGroup) findViewById(R.id.rgPoint_splash);
		for (int i = 0; i < mGuideImgs.length; i++) {
			RadioButton point = (RadioButton) LayoutInflater.from(this).inflate(R.layout.step_num_layout, mRgPoint, false);
			point.setClickable(false);
			mRgPoint.addView(point);
		}
		((RadioButton) mRgPoint.getChildAt(0)).setChecked(true);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	/** 记录引导页已显示，进入主页面 */
	private void toMainActivity() {
		new SharedPreferencesUtil(this).cacheData(Key.Guide_IS_Showed, "1");
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) mRgPoint.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGuideImgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(mGuideImgs[position]);
			if (position == mGuideImgs.length - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toMainActivity();
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
