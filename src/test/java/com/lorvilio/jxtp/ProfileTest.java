/*
 * Exercises the password change form, phone and head-image editing on the profile screen, and a
 * profile that cannot be edited, against the backend shared through AppTestBase. updatePwd builds
 * a fresh UpdatePwdActivity for each attempt, fills its three fields and submits, so every case
 * starts from an empty form. Local validation failures are checked straight after submit, while
 * backend answers are awaited through the toast text.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvilio.jxtp.common.CommonData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static UpdatePwdActivity updatePwd(String old, String new1, String new2) {
		UpdatePwdActivity a = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		set(a, R.id.etOldPwd_activity_update_pwd, old);
		set(a, R.id.etNewPwd1_activity_update_pwd, new1);
		set(a, R.id.etNewPwd2_activity_update_pwd, new2);
		// submit is called directly with the submit view as its argument.
		a.submit(a.findViewById(R.id.tvSubmit_activity_update_pwd));
		return a;
	}

	@Test
	public void changePassword() throws Exception {
		login("13800000006", "guest123");
		UpdatePwdActivity a = updatePwd("guest123", "guest456", "guest456");
		waitFor("the change", () -> "密码修改成功".equals(toast()));
		// A successful change clears the old password field.
		assertEquals("", ((EditText) a.findViewById(R.id.etOldPwd_activity_update_pwd)).getText().toString());
		// Clearing the user before logging in again with the new password shows the backend stored
		// it; this account's userId is "4".
		CommonData.mUserInfo = null;
		ShadowToast.reset();
		login("13800000006", "guest456");
		assertEquals("4", CommonData.mUserInfo.userId);
	}

	@Test
	public void changePasswordChecks() throws Exception {
		login("13800000003", "proxy123");
		// The dialog shown during login is kept so the identity check below proves the three
		// locally rejected inputs opened no new dialog.
		Dialog logging = ShadowDialog.getLatestDialog();
		// Cases are a blank old password, a new password of five characters and two different new
		// passwords, each with its expected toast.
		String[][] cases = { { " ", "secret1", "secret1", "请输入旧密码" }, { "proxy123", "12345", "12345", "新密码长度不能小于6位" },
				{ "proxy123", "secret1", "secret2", "两次密码不一致" } };
		for (String[] c : cases) {
			updatePwd(c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		assertSame(logging, ShadowDialog.getLatestDialog());
		updatePwd("proxy999", "secret1", "secret1");
		// A wrong old password passes local checks and is refused by the backend.
		waitFor("the backend's answer", () -> "原密码错误".equals(toast()));
	}

	@Test
	public void profileSavesPhoneAndHead() throws Exception {
		login("13800000005", "user1234");
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView phone = (TextView) a.findViewById(R.id.tvPhone_activity_userinfo);
		View save = a.findViewById(R.id.tvRight_common_title_layout);
		assertEquals("13800000005", phone.getText().toString());
		// The save action stays hidden until the head image changes.
		assertNotEquals(View.VISIBLE, save.getVisibility());
		a.editPhone(phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The phone dialog's custom view is the EditText the test types into.
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText("12900000005");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A number starting with 129 is rejected with verify_phone_fail, the shown phone is
		// unchanged and the same dialog accepts a second try.
		assertEquals(a.getString(R.string.verify_phone_fail), toast());
		assertEquals("13800000005", phone.getText().toString());
		input.setText("13900000005");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A valid number closes the dialog and updates the field without a save tap.
		assertFalse(dialog.isShowing());
		assertEquals("13900000005", phone.getText().toString());

		a.editHead(null);
		// Item 1 of the head dialog starts an image pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(a.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a 400 by 300 PNG into the cache so the pick result points at a real file.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		waitFor("the save", () -> "修改成功".equals(toast()));
		// Index 2 of the seeded users is the account logged in above.
		JsonObject user = backend.data.getAsJsonArray("users").get(2).getAsJsonObject();
		assertEquals("13900000005", user.get("phoneNo").getAsString());
		assertEquals("13900000005", CommonData.mUserInfo.phoneNo);
		// The saved imgPath is a URL the test can open, and the stored head is 180 by 180 although
		// 400 by 300 was picked.
		try (InputStream in = new URL(CommonData.mUserInfo.imgPath).openStream()) {
			Bitmap head = BitmapFactory.decodeStream(in);
			assertEquals(180, head.getWidth());
			assertEquals(180, head.getHeight());
		}
	}

	@Test
	public void proxyProfileIsReadOnly() throws Exception {
		login("13800000003", "proxy123");
		Dialog logging = ShadowDialog.getLatestDialog();
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// This account's profile shows the stored fourth value.
		assertEquals("330102198001010011", ((TextView) a.findViewById(R.id.tvValue04_activity_userinfo)).getText().toString());
		a.editPhone(null);
		a.editHead(null);
		// editPhone and editHead open no dialog for this account.
		assertSame(logging, ShadowDialog.getLatestDialog());
	}
}
