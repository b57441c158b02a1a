/*
 * Base screen that registers each activity with App for the app-wide exit and offers a progress
 * dialog plus helpers for a shared title bar. The title bar helpers find views by fixed ids, so a
 * subclass must call setContentView with a layout that includes those views before using them. In
 * each title slot, showing text hides the image and showing the image hides the text.
 */
package com.lorvilio.jxtp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, which is why this comes
		// ahead of super.onCreate and any subclass setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		App.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Only the most recent dialog is kept, so showing a second one without dismissing the first
	 * leaves the first out of reach of dismissProgressDialog.
	 */
	public final void showProgressDialog(CharSequence title, CharSequence message) {
		mProgressDialog = ProgressDialog.show(this, title, message);
	}

	public final void showProgressDialog() {
		showProgressDialog(null, getString(R.string.load_data));
	}

	public final void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void setDefaultLeftMenuClickListener() {
		findViewById(R.id.ivLeft_common_title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The same listener goes on both the image and the text, so taps work whichever of the two is
	 * showing.
	 */
	public void setRightMenuClickListener(View.OnClickListener listener) {
		findViewById(R.id.ivRight_common_title_layout).setOnClickListener(listener);
		findViewById(R.id.tvRight_common_title_layout).setOnClickListener(listener);
	}

	@Override
	public void setTitle(CharSequence text) {
		((TextView) findViewById(R.id.tvCenter_common_title_layout)).setText(text);
		findViewById(R.id.tvCenter_common_title_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.ivCenter_common_title_layout).setVisibility(View.GONE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public void setTitleImage(int resId) {
		((ImageView) findViewById(R.id.ivCenter_common_title_layout)).setImageResource(resId);
		findViewById(R.id.tvCenter_common_title_layout).setVisibility(View.GONE);
		findViewById(R.id.ivCenter_common_title_layout).setVisibility(View.VISIBLE);
	}

	public void setRightText(CharSequence text) {
		((TextView) findViewById(R.id.tvRight_common_title_layout)).setText(text);
		findViewById(R.id.tvRight_common_title_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.ivRight_common_title_layout).setVisibility(View.GONE);
	}

	public void setRightText(int resId) {
		setRightText(getString(resId));
	}

	public void setRightImage(int resId) {
		((ImageView) findViewById(R.id.ivRight_common_title_layout)).setImageResource(resId);
		findViewById(R.id.tvRight_common_title_layout).setVisibility(View.GONE);
		findViewById(R.id.ivRight_common_title_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * VISIBLE shows just one view: the text if it holds any characters, otherwise the image, so
	 * with empty text the image shows. Any other value is applied to both views.
	 */
	public void setRightMenuVisibility(int visibility) {
		TextView tvRightMenu = ((TextView) findViewById(R.id.tvRight_common_title_layout));
		if (visibility == View.VISIBLE) {
			if (tvRightMenu.getText().length() > 0) {
				tvRightMenu.setVisibility(View.VISIBLE);
				findViewById(R.id.ivRight_common_title_layout).setVisibility(View.GONE);
			} else {
				tvRightMenu.setVisibility(View.GONE);
				findViewById(R.id.ivRight_common_title_layout).setVisibility(View.VISIBLE);
			}
		} else {
			tvRightMenu.setVisibility(visibility);
			findViewById(R.id.ivRight_common_title_layout).setVisibility(visibility);
		}
	}
}
