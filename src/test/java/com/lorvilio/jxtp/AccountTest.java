/*
 * Drives the login, registration and password-recovery screens under Robolectric. Each test types
 * into their fields, clicks their buttons, then checks toasts, whether the screen finishes, the
 * cached last account and the users array in the backend's JSON data. regist fills a phone and
 * requests a code. toStep2 then reads that code back from the SMSSDK log and moves to the second
 * form; login comes from AppTestBase. The backend is started once per class, so its data carries
 * over between tests, which is why each registration uses its own phone number.
 */
package com.lorvilio.jxtp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.util.RandCode;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Setting text fires the screen's text watchers, which registerButtonsFollowFields relies on
	 * to toggle button enabled states.
	 */
	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the most recent toast is returned. An equality check can therefore match a stale
	 * message unless a new toast was shown or ShadowToast was reset first.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Linear scan of the backend's users array by phoneNo; returns null when no user matches, so
	 * the callers' u.get(...) would then throw NullPointerException.
	 */
	private static JsonObject user(String phone) {
		for (JsonElement u : backend.data.getAsJsonArray("users"))
			if (phone.equals(u.getAsJsonObject().get("phoneNo").getAsString())) return u.getAsJsonObject();
		return null;
	}

	/**
	 * Reads the last login account that the app caches in shared preferences; registerMember
	 * expects registration to store the new phone there.
	 */
	private static String lastAccount(Activity a) {
		return new SharedPreferencesUtil(a).getCacheData(SharedPreferencesUtil.Key.Last_login_accunt);
	}

	@Test
	public void loginKeepsUserAndAccount() throws Exception {
		LoginActivity login = login("13800000005", "user1234");
		assertTrue(login.isFinishing());
		assertEquals("3", CommonData.mUserInfo.userId);
		// A newly built login screen shows the phone prefilled, which proves the account was
		// cached rather than kept by the finished screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000005", ((EditText) again.findViewById(R.id.etPhone_activity_login)).getText().toString());
	}

	@Test
	public void loginChecksInputAndShowsBackendError() throws Exception {
		// 12800000005 fails the phone format check with the verify_phone_fail string. The
		// whitespace-only password on the next attempt counts as empty, so the input is trimmed.
		LoginActivity login = login("12800000005", "user1234");
		assertEquals(login.getString(R.string.verify_phone_fail), toast());
		login("13800000005", " ");
		assertEquals("请输入密码", toast());
		// Input rejected locally never opens a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// Reset so the following toast() check can only see the wrong-password message from the
		// new attempt.
		ShadowToast.reset();
		login = login("13800000005", "wrong99");
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());
		// mUserInfo stays null because pointAtBackend clears it before every test and a failed
		// login does not set it.
		assertNull(CommonData.mUserInfo);
	}

	/**
	 * Waits for either the code-sent toast or the already-registered toast, so one helper serves
	 * both new and existing numbers.
	 */
	private RegistActivity regist(boolean proxy, String phone) throws Exception {
		final RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		if (proxy) r.findViewById(R.id.rBtnTab02_activity_regist).performClick();
		set(r, R.id.etPhone_activity_regist, phone);
		r.findViewById(R.id.tvGetVerifyCode_activity_regist).performClick();
		waitFor("the code sent", () -> "验证码已下发，请注意查收短信".equals(toast()) || "该手机号已注册".equals(toast()));
		return r;
	}

	/**
	 * Takes the last four characters of the first SMSSDK log entry as the verification code the
	 * app generated.
	 */
	private static String smsCode() {
		String log = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
		return log.substring(log.length() - 4);
	}

	private RegistActivity toStep2(boolean proxy, String phone) throws Exception {
		final RegistActivity r = regist(proxy, phone);
		set(r, R.id.etVerifyCode_activity_regist, smsCode());
		r.findViewById(R.id.tvNext_activity_regist).performClick();
		// The form must match the tab chosen in regist: the proxy tab leads to Layout02, the
		// member tab to Layout01.
		final View form = r.findViewById(proxy ? R.id.llStep02Layout02_activity_regist : R.id.llStep02Layout01_activity_regist);
		waitFor("step 2", () -> form.getVisibility() == View.VISIBLE);
		return r;
	}

	@Test
	public void registerMember() throws Exception {
		// Member registration names referrer phone 13800000003, which is expected to resolve to
		// proxyId 301 in the new user's record.
		final RegistActivity r = toStep2(false, "13911110001");
		set(r, R.id.etCDNum01_activity_regist, "330102199901010033");
		set(r, R.id.etRealName01_activity_regist, "周五");
		set(r, R.id.etTjrName_activity_regist, "王建国");
		set(r, R.id.etTjrPhone_activity_regist, "13800000003");
		set(r, R.id.etPwd0101_activity_regist, "secret1");
		set(r, R.id.etPwd0102_activity_regist, "secret1");
		r.findViewById(R.id.tvSubmit01_activity_regist).performClick();
		waitFor("the screen to close", r::isFinishing);
		JsonObject u = user("13911110001");
		assertEquals("5", u.get("userType").getAsString());
		assertEquals("301", u.get("proxyId").getAsString());
		assertEquals("13911110001", lastAccount(r));
		// Clears earlier toasts before logging in with the new password, to show that the stored
		// account actually works.
		ShadowToast.reset();
		login("13911110001", "secret1");
		assertEquals("13911110001", CommonData.mUserInfo.phoneNo);
	}

	@Test
	public void registerProxy() throws Exception {
		// Proxy registration takes a job number instead of a referrer; it is stored as proxyNo and
		// the user gets type 3 rather than 5.
		final RegistActivity r = toStep2(true, "13911110002");
		set(r, R.id.etCDNum02_activity_regist, "330102199901010044");
		set(r, R.id.etRealName02_activity_regist, "吴六");
		set(r, R.id.etJobNum_activity_regist, "DL009");
		set(r, R.id.etPwd0201_activity_regist, "secret2");
		set(r, R.id.etPwd0202_activity_regist, "secret2");
		r.findViewById(R.id.tvSubmit02_activity_regist).performClick();
		waitFor("the screen to close", r::isFinishing);
		JsonObject u = user("13911110002");
		assertEquals("3", u.get("userType").getAsString());
		assertEquals("DL009", u.get("proxyNo").getAsString());
	}

	@Test
	public void closedRegistrationHearsNoLaterCodes() throws Exception {
		ActivityController<RegistActivity> closed = Robolectric.buildActivity(RegistActivity.class).setup();
		TextView label = (TextView) closed.get().findViewById(R.id.tvGetVerifyCode_activity_regist);
		closed.pause().stop().destroy();
		regist(false, "13911110005");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("获取验证码", label.getText().toString());
	}

	@Test
	public void registerStep1Checks() throws Exception {
		// A phone that is already registered gets the already-registered toast, and an empty
		// SMSSDK log shows that no code was generated.
		RegistActivity r = regist(false, "13800000005");
		assertEquals("该手机号已注册", toast());
		assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());
		set(r, R.id.etPhone_activity_regist, "1391111000");
		r.findViewById(R.id.tvGetVerifyCode_activity_regist).performClick();
		assertEquals(r.getString(R.string.verify_phone_fail), toast());
		r = regist(false, "13911110003");
		set(r, R.id.etVerifyCode_activity_regist, "123");
		// A three-character code is refused for its length before it is compared.
		r.findViewById(R.id.tvNext_activity_regist).performClick();
		assertEquals("请输入4位验证码", toast());
		set(r, R.id.etVerifyCode_activity_regist, "0000".equals(smsCode()) ? "1111" : "0000");
		r.findViewById(R.id.tvNext_activity_regist).performClick();
		waitFor("the wrong code error", () -> "验证码错误".equals(toast()));
		// After a wrong code the first step stays visible.
		assertEquals(View.VISIBLE, r.findViewById(R.id.llStep01Layout_activity_regist).getVisibility());
	}

	@Test
	public void registerFormChecks() throws Exception {
		// The user count is noted so the final assert proves that none of the rejected submissions
		// added a user.
		int users = backend.data.getAsJsonArray("users").size();
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Each row holds ID number, name, password, confirmation and expected toast. The rows are
		// a 17-digit ID, a blank name, a 5-character password and mismatched passwords, so each
		// row trips exactly one check.
		String[][] form1 = { { "33010219990101003", "周五", "secret1", "secret1", "请输入18位有效的身份证号码" },
				{ "330102199901010033", " ", "secret1", "secret1", "请输入真实姓名" },
				{ "330102199901010033", "周五", "12345", "12345", "密码长度不能小于6位" },
				{ "330102199901010033", "周五", "secret1", "secret2", "两次密码输入不一致" } };
		for (String[] f : form1) {
			set(r, R.id.etCDNum01_activity_regist, f[0]);
			set(r, R.id.etRealName01_activity_regist, f[1]);
			set(r, R.id.etPwd0101_activity_regist, f[2]);
			set(r, R.id.etPwd0102_activity_regist, f[3]);
			// Calls the activity's click handler directly, without first completing step one.
			r.onClick(r.findViewById(R.id.tvSubmit01_activity_regist));
			assertEquals(f[4], toast());
		}
		set(r, R.id.etCDNum02_activity_regist, "330102199901010044");
		set(r, R.id.etRealName02_activity_regist, "吴六");
		set(r, R.id.etPwd0201_activity_regist, "secret2");
		set(r, R.id.etPwd0202_activity_regist, "secret2");
		// The proxy form is fully filled except for the job number, which yields the missing
		// job-number toast.
		r.onClick(r.findViewById(R.id.tvSubmit02_activity_regist));
		assertEquals("请输入代理人工号", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(users, backend.data.getAsJsonArray("users").size());
	}

	@Test
	public void registerButtonsFollowFields() throws Exception {
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		View next = r.findViewById(R.id.tvNext_activity_regist);
		CheckBox protocol = (CheckBox) r.findViewById(R.id.chkProtocol_activity_regist);
		set(r, R.id.etPhone_activity_regist, "13911110004");
		// Next stays disabled with only a phone; a two-character code already enables it, because
		// the four-digit length is only checked on click.
		assertFalse(next.isEnabled());
		set(r, R.id.etVerifyCode_activity_regist, "12");
		assertTrue(next.isEnabled());
		protocol.setChecked(false);
		assertFalse(next.isEnabled());
		protocol.setChecked(true);
		assertTrue(next.isEnabled());
		set(r, R.id.etVerifyCode_activity_regist, "  ");
		assertFalse(next.isEnabled());
		View submit = r.findViewById(R.id.tvSubmit01_activity_regist);
		int[] fields = { R.id.etCDNum01_activity_regist, R.id.etRealName01_activity_regist,
				R.id.etPwd0101_activity_regist, R.id.etPwd0102_activity_regist };
		// Submit must still be disabled before each field is filled, so after zero to three fields
		// it is off and turns on only once all four hold text.
		for (int id : fields) {
			assertFalse(submit.isEnabled());
			set(r, id, "x");
		}
		assertTrue(submit.isEnabled());
	}

	@Test
	public void findPasswordSendsRequest() throws Exception {
		final FindPwdActivity f = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		set(f, R.id.etPhone_activity_find_pwd, "13800000005");
		set(f, R.id.etVeryCode_activity_find_pwd, RandCode.getInstance().getCode().toLowerCase());
		f.findViewById(R.id.tvSubmit_activity_find_pwd).performClick();
		waitFor("the screen to close", f::isFinishing);
		assertEquals("申请已发送，等待管理员与你联系", toast());
	}

	@Test
	public void findPasswordChecks() throws Exception {
		final FindPwdActivity f = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		String code = RandCode.getInstance().getCode();
		// The cases are a 10-digit phone, a code one character short, and the code 1111, each
		// expected to be rejected locally.
		String[][] cases = { { "1380000000", code, f.getString(R.string.verify_phone_fail) },
				{ "13800000005", code.substring(1), "请输入4位验证码" }, { "13800000005", "1111", "验证码错误" } };
		for (String[] c : cases) {
			set(f, R.id.etPhone_activity_find_pwd, c[0]);
			set(f, R.id.etVeryCode_activity_find_pwd, c[1]);
			f.onClick(f.findViewById(R.id.tvSubmit_activity_find_pwd));
			assertEquals(c[2], toast());
		}
		assertNull(ShadowDialog.getLatestDialog());
		set(f, R.id.etPhone_activity_find_pwd, "13911119999");
		set(f, R.id.etVeryCode_activity_find_pwd, code);
		f.onClick(f.findViewById(R.id.tvSubmit_activity_find_pwd));
		waitFor("the backend's answer", () -> "该手机号尚未注册".equals(toast()));
		assertFalse(f.isFinishing());
	}
}
