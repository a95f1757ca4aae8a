/*
 * Drives the account screens against the backend started by RoboTestBase: login from the main
 * screen, the checks the login and registration forms make, leaving registration, and the about
 * screen. Each test launches a screen, types into its fields and clicks, then reads the newest
 * toast, alert or started activity. Every helper that acts also settles the looper and the queued
 * background work, so each assertion sees the finished result of the step before it. The private
 * login helper always opens a new login screen, so in a sequence of calls only the last one's
 * messages are read.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.xf.android.hhcc.activity.MeAboutActivity;
import com.xf.android.hhcc.activity.MeLoginActivity;
import com.xf.android.hhcc.activity.MeMainActivity;
import com.xf.android.hhcc.activity.MeRegActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class MeTest extends RoboTestBase {
	/**
	 * The alert the login screen shows for an account the backend reports as not yet activated.
	 * Both the login test and the registration test expect it, the latter after logging in with
	 * the account it has just created.
	 */
	private static final String NOT_ACTIVATED = "该帐号尚未激活。请进入您注册时填写的邮箱，并按提示激活您的帐号。";

	/**
	 * Fills both fields of a new login screen and submits. The caller reads the outcome from the
	 * latest toast or alert, which is ready because launch and click settle.
	 */
	private MeLoginActivity login(String account, String password) throws Exception {
		MeLoginActivity login = launch(MeLoginActivity.class, new Intent(app, MeLoginActivity.class));
		type(login, R.id.accountTv, account);
		type(login, R.id.passwordTv, password);
		click(login, R.id.submitBtn);
		return login;
	}

	@Test
	public void loginKeepsTheUserAcrossRestarts() throws Exception {
		// Starts logged out, so the user line shows the not-logged-in text until the login result
		// is handed back.
		MeMainActivity me = launch(MeMainActivity.class, new Intent(app, MeMainActivity.class).putExtra("fromFlag", "EXERCISEMAIN"));
		assertEquals("未登录", text(me.getWindow().getDecorView(), R.id.userTv));
		click(me, R.id.loginBtn);
		MeLoginActivity login = open(me, MeLoginActivity.class);
		type(login, R.id.accountTv, "zhangsan");
		type(login, R.id.passwordTv, "123456");
		click(login, R.id.submitBtn);

		assertEquals("登录成功！", toast());
		// The login screen finishes with result code 18 and needReload set. returnTo passes both
		// to the main screen, which then shows the name and the account.
		assertEquals(18, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("needReload", false));
		returnTo(me, login);
		assertEquals("张三（zhangsan）", text(me.getWindow().getDecorView(), R.id.userTv));

		// restartApp builds a new BaseApp on the same stored data, so these checks show that the
		// login was persisted and is not just held in the first app object.
		BaseApp restarted = restartApp();
		assertTrue(restarted.isLogged);
		assertEquals("u001", restarted.loginUser.get("ids"));
	}

	@Test
	public void loginRefusesWhatTheCodeChecks() throws Exception {
		// Fields are checked in order before any request is made: account, then password, then a
		// length of at least 6, so "12345" fails. Each failure is an alert, and no toast appears
		// because nothing reached the server.
		MeLoginActivity login = login("", "");
		assertEquals("请输入登录帐号或手机号！", alertMessage());
		type(login, R.id.accountTv, "zhangsan");
		click(login, R.id.submitBtn);
		assertEquals("请输入密码！", alertMessage());
		type(login, R.id.passwordTv, "12345");
		click(login, R.id.submitBtn);
		assertEquals("密码至少6位！", alertMessage());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A wrong password for a phone-number account gives a toast, while an account that is not
		// activated gives an alert.
		login("13912345678", "1234567");
		assertEquals("帐号或密码错误，请重新填写！", toast());
		login("lisi", "654321");
		assertEquals(NOT_ACTIVATED, alertMessage());
		// With the backend stopped the submit fails with a network toast. The button must be
		// enabled again and the app must stay logged out.
		BackendServer.stop();
		login = login("zhangsan", "123456");
		assertEquals("无法提交信息，请检查网络连接！", toast());
		assertTrue(login.findViewById(R.id.submitBtn).isEnabled());
		assertFalse(app.isLogged);
	}

	@Test
	public void registrationChecksItsFieldsInOrderAndStoresTheUser() throws Exception {
		MeLoginActivity login = launch(MeLoginActivity.class, new Intent(app, MeLoginActivity.class));
		click(login, R.id.regBtn);
		MeRegActivity reg = open(login, MeRegActivity.class);
		// Each row names a field to type (null means none), the value, and the alert expected
		// after submitting. Values typed earlier stay in place, so the row order is the order in
		// which the form checks. For example, "12345" fails the length check, and "123456" then
		// moves on to the missing confirmation.
		String[][] steps = { { null, null, "请输入您的姓名或昵称！" }, { "usernameTv", "王五", "请输入登录帐号！" },
				{ "accountTv", "wangwu", "请输入密码！" }, { "pwdTv", "12345", "密码至少6位！" },
				{ "pwdTv", "123456", "请再次输入密码！" }, { "pwdConfirmTv", "1234567", "两次输入的密码不一致，请检查！" },
				{ "pwdConfirmTv", "123456", "请输入手机号！" }, { "phoneTv", "12345678901", "手机号格式错误！" },
				{ "phoneTv", "13598765432", "请输入电子邮箱地址！" }, { "emailTv", "wangwu.example.com", "电子邮箱地址格式错误！" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				// Ids are looked up by resource name, so the names in the rows must match the
				// layout ids.
				type(reg, reg.getResources().getIdentifier(step[0], "id", reg.getPackageName()), step[1]);
			}
			click(reg, R.id.submitBtn);
			assertEquals(step[2], alertMessage());
		}

		// Each row puts an already registered value into one field, expects that field's alert,
		// and then restores the new user's own value, so only one field clashes at a time.
		String[][] taken = { { "accountTv", "zhangsan", "该登录帐号已经被注册，请重新填写！" },
				{ "phoneTv", "13912345678", "该手机号已经被注册，请重新填写！" }, { "emailTv", "zhangsan@example.com", "该邮箱已经被注册，请重新填写！" } };
		// The last step left the email malformed, so it must be valid before any uniqueness check
		// can be reached.
		type(reg, R.id.emailTv, "wangwu@example.com");
		for (String[] field : taken) {
			int id = reg.getResources().getIdentifier(field[0], "id", reg.getPackageName());
			String own = text(reg.getWindow().getDecorView(), id);
			type(reg, id, field[1]);
			click(reg, R.id.submitBtn);
			assertEquals(field[2], alertMessage());
			type(reg, id, own);
		}

		// With every field unique the submit succeeds, and the form as BackendServer logged it is
		// checked below.
		click(reg, R.id.submitBtn);
		assertEquals("信息提交成功！", toast());
		assertEquals(21, shadowOf(reg).getResultCode());
		// no fix and an address the geocoder did not find
		assertTrue(BackendServer.requests().toString().contains("s_submitstudent.action {account=wangwu, email=wangwu@example.com, "
				+ "last_location=, lat=0.0, lng=0.0, location=, mobilephone=13598765432"));
		// Handing the result to the login screen makes it show the activation alert. Logging in
		// with the new account then hits the not-activated alert.
		returnTo(login, reg);
		assertEquals("系统已经向您的邮箱发出激活邮件，请进入邮箱，并按提示激活您的帐号。", alertMessage());
		login("wangwu", "123456");
		assertEquals(NOT_ACTIVATED, alertMessage());
	}

	@Test
	public void registrationAsksBeforeLeaving() throws Exception {
		MeRegActivity reg = launch(MeRegActivity.class, new Intent(app, MeRegActivity.class));
		// Both the cancel button and the back key show the same unsaved-data confirmation. The
		// negative button keeps the screen and the positive button finishes it.
		click(reg, R.id.cancelBtn);
		assertEquals("信息还没有保存，确定退出吗？", alertMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(reg.isFinishing());
		// onKeyDown returns true, so the back key is consumed and does not close the screen
		// directly.
		assertTrue(reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("信息还没有保存，确定退出吗？", alertMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		MeMainActivity me = launch(MeMainActivity.class, new Intent(app, MeMainActivity.class));
		// The about screen shows the version text, and its back button finishes it.
		click(me, R.id.aboutBtn);
		MeAboutActivity about = open(me, MeAboutActivity.class);
		assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.versionTv));
		click(about, R.id.backBtn);
		assertTrue(about.isFinishing());
	}
}
