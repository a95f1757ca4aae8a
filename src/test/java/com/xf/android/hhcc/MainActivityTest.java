/*
 * Tests start the app through its launcher intent and check the main menu screen. They cover the
 * confirmation dialog that the back key shows, and the round trip to MeMainActivity. On that trip,
 * back leaves main running; logout clears the login both in memory and in the stored preferences;
 * quit makes main show a toast and finish. open and returnTo, from RoboTestBase, start the
 * requested activity and then deliver its result back to main.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.xf.android.hhcc.activity.MainActivity;
import com.xf.android.hhcc.activity.MeMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


public class MainActivityTest extends RoboTestBase {

	private MainActivity start() throws Exception {
		// Asserts that the manifest's launcher entry resolves to MainActivity, then launches with
		// that same intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return launch(MainActivity.class, launcher);
	}

	@Test
	public void startShowsTheMenuAndClosesTheWaitDialog() throws Exception {
		MainActivity main = start();
		// At this point the latest dialog is the wait dialog shown during start, and it must
		// already be dismissed.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		assertFalse(wait.isShowing());
		assertFalse(main.getSupportActionBar().isShowing());
		assertEquals("hhcc", text(main.findViewById(R.id.title_bar_layout), R.id.title_text_view));
		for (int id : new int[] { R.id.typeItemLayoutNew, R.id.typeItemLayoutSearch, R.id.typeItemLayoutMail, R.id.navBtnMgr, R.id.navBtnConfig }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void backAsksBeforeEndingTheApp() throws Exception {
		MainActivity main = start();
		// onKeyDown must consume back, returning true, instead of finishing at once.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.alert_exit), alertMessage());
		// The negative button keeps the app. On the second back press the positive button finishes
		// it, so each press must show its own dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMePageIsOpenedAndItsQuitOrLogoutActedOn() throws Exception {
		MainActivity main = start();
		click(main, R.id.navBtnConfig);
		// peek leaves the request queued, so open can start MeMainActivity from it afterwards.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals("EXERCISEMAIN", request.intent.getStringExtra("fromFlag"));
		assertEquals(17, request.requestCode);
		MeMainActivity me = open(main, MeMainActivity.class);
		click(me, R.id.backBtn);
		// returnTo delivers the me page's result to main; a plain back must leave main running.
		returnTo(main, me);
		assertFalse(main.isFinishing());

		// logged in and remembered, then logged out from the me page
		app.getSharedPreferences(BaseApp.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("loginUser", "{\"ids\":\"u001\",\"username\":\"张三\",\"account\":\"zhangsan\"}")
				.putBoolean("rememberFlag", true).commit();
		// restartApp builds a new app instance that reads the preferences just written. Its login
		// fields are copied onto app so that the existing activities see the remembered login.
		BaseApp remembered = restartApp();
		app.loginUser = remembered.loginUser;
		app.isLogged = remembered.isLogged;
		click(main, R.id.navBtnConfig);
		me = open(main, MeMainActivity.class);
		click(me, R.id.logoutBtn);
		returnTo(main, me);
		assertFalse(app.isLogged);
		assertNull(app.loginUser);
		// A further restart must not find a remembered login, so logout has to clear the stored
		// state too.
		assertFalse(restartApp().isLogged);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());

		click(main, R.id.navBtnConfig);
		me = open(main, MeMainActivity.class);
		click(me, R.id.quitBtn);
		returnTo(main, me);
		// Quit on the me page reaches main only through the returned result, which makes main show
		// a toast and finish.
		assertEquals(main.getString(R.string.alert_quited), toast());
		assertTrue(main.isFinishing());
	}
}
