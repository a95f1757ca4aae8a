/*
 * Tests the plant detail screen reached by clicking the rose in the flowering-plants list. It
 * covers the page loaded from the backend, the favourite toggle for a logged-in user, the
 * JavaScript object registered as Q_Object, and how the WebViewClient handles links, the back key
 * and load errors. openRose goes through PlantListTest's helpers, so the list loads before every
 * detail screen opens. logIn sets the app's login fields directly instead of using the login
 * screen. The client's callbacks are invoked by hand so each page state can be set up in turn.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.xf.android.hhcc.activity.StorePlantInfoDetailActivity;
import com.xf.android.hhcc.activity.StorePlantListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.BackendServer;

public class PlantDetailTest extends RoboTestBase {

	/** The rose's page, opened from the list of flowering plants. */
	private StorePlantInfoDetailActivity openRose() throws Exception {
		// List positions run one ahead of the adapter rows, which the other list tests also show,
		// so the click position is the title's index plus one.
		StorePlantListActivity list = PlantListTest.category(app, "0010", "观花植物");
		PlantListTest.listView(list).performItemClick(null, PlantListTest.titles(list).indexOf("月季") + 1, 0);
		return open(list, StorePlantInfoDetailActivity.class);
	}

	private static WebView web(StorePlantInfoDetailActivity detail) {
		return (WebView) detail.findViewById(R.id.webView);
	}

	/**
	 * Marks the app logged in with the id the backend knows. It must run before openRose so the
	 * screen opens with the favourite area shown.
	 */
	private void logIn() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("ids", "u001");
		app.loginUser = user;
		app.isLogged = true;
	}

	/**
	 * Reads the favourite state from the button's tag and checks that the icon agrees: the pressed
	 * heart exactly when the tag is true, and any other drawable when it is false.
	 */
	private static boolean favShown(StorePlantInfoDetailActivity detail) {
		ImageButton favBtn = (ImageButton) detail.findViewById(R.id.favBtn);
		int heart = shadowOf(favBtn.getDrawable()).getCreatedFromResId();
		assertEquals(favBtn.getTag(), heart == R.drawable.heart_press_icon);
		return (Boolean) favBtn.getTag();
	}

	@Test
	public void thePlantPageComesFromTheBackend() throws Exception {
		StorePlantInfoDetailActivity detail = openRose();
		String url = shadowOf(web(detail)).getLastLoadedUrl();
		// The page is the backend's detail page for item p01. Without a login the favourite area
		// is hidden.
		assertEquals("http://127.0.0.1:8765/hhccplant0002_appdetail.action?itemId=p01&tencentFlag=1", url);
		assertEquals(View.GONE, detail.findViewById(R.id.favLayout).getVisibility());
	}

	@Test
	public void aLoggedInUserTogglesTheStoredFavourite() throws Exception {
		logIn();
		StorePlantInfoDetailActivity detail = openRose();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.favLayout).getVisibility());
		// The plant starts unfavourited. After the click a freshly opened rose page also shows it
		// as a favourite, so the state is stored on the backend and not only on this screen.
		assertFalse(favShown(detail));
		click(detail, R.id.favLayout);
		assertEquals("收藏成功!", toast());
		assertTrue(favShown(detail));
		assertTrue(favShown(openRose()));
		// Back finishes the screen and sets result code 11.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(11, shadowOf(detail).getResultCode());

		// A second toggle removes the favourite, which a new screen confirms.
		detail = openRose();
		click(detail, R.id.favLayout);
		assertEquals("取消收藏成功!", toast());
		assertFalse(favShown(openRose()));

		// With the backend down, the toggle reports an alert from string resources instead of a
		// toast.
		BackendServer.stop();
		click(detail, R.id.favLayout);
		assertEquals(detail.getString(R.string.alert_can_not_change_fav_status), alertMessage());
	}

	@Test
	public void thePageScriptActsOnlyOnTheAppsOwnPage() throws Exception {
		final StorePlantInfoDetailActivity detail = openRose();
		WebView web = web(detail);
		// The object the page calls through. Its calls do nothing until the client has seen a page
		// start, as the zero toast count shows.
		StorePlantInfoDetailActivity.WebAppInterface page = (StorePlantInfoDetailActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Q_Object");
		page.showToast("not yet");
		assertEquals(0, ShadowToast.shownToastCount());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Starting the app's own plant URL is what enables the object's calls.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		page.showToast("来自网页");
		assertEquals("来自网页", toast());
		page.alert("网页提示");
		assertEquals("网页提示", alertMessage());
		page.about();
		assertEquals("V1.0", alertMessage());

		// The share calls come after shareImage_thumbnail, read by reflection, has been filled in
		// by background work.
		waitFor("the share pictures", new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(detail, "shareImage_thumbnail") != null;
			}
		});
		page.share_wechat_friend();
		page.share_wechat_group();
		String wechat = "";
		// The results are read from the log lines under the WXAPI tag. Scene 0 and scene 1 must
		// both appear, together with the share title and the plant's share page.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			wechat += item.msg + "\n";
		}
		assertTrue(wechat, wechat.contains("\"scene\":0") && wechat.contains("\"scene\":1"));
		assertTrue(wechat.contains("【月季】这个植物好漂亮") && wechat.contains("http://127.0.0.1:8765/plant_share.action?itemId=p01"));

		page.share_sina_weibo();
		// The next share reports a toast with this text, and the two QQShare calls leave two log
		// lines, the second of which is an error.
		assertEquals("Auth exception : Weibo app is not installed", toast());

		page.share_qq_friend();
		page.share_qzone();
		assertEquals(2, ShadowLog.getLogsForTag("QQShare").size());
		assertEquals("onError: QQ app is not installed", ShadowLog.getLogsForTag("QQShare").get(1).msg);

		// Once a page from another host has started, toasts and shares are ignored: the toast
		// count and the QQShare log count stay the same.
		client.onPageStarted(web, "http://m.example.com/other.html", null);
		int toasts = ShadowToast.shownToastCount();
		page.showToast("from elsewhere");
		page.share_qq_friend();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(2, ShadowLog.getLogsForTag("QQShare").size());
	}

	@Test
	public void linksOpenOutsideOrInThePageAndBackReturnsToThePlant() throws Exception {
		StorePlantInfoDetailActivity detail = openRose();
		WebView web = web(detail);
		String plantPage = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Custom-scheme links return true and start an ACTION_VIEW intent with the link as its
		// data, so they open outside the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
		Intent outside = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("taobao://item.taobao.com/item.htm?id=1", outside.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "tmall://page.tm/shop"));
		assertEquals("tmall://page.tm/shop", shadowOf(detail).getNextStartedActivity().getDataString());

		String sharePage = "http://127.0.0.1:8765/plant_share.action?itemId=p01";
		// A backend page loads in the same web view. Back then reloads the plant page with the
		// #sell_id anchor instead of finishing the screen.
		assertTrue(client.shouldOverrideUrlLoading(web, sharePage));
		assertEquals(sharePage, shadowOf(web).getLastLoadedUrl());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(detail.isFinishing());
		assertEquals(plantPage + "#sell_id", shadowOf(web).getLastLoadedUrl());

		// An error followed by the page finishing leaves the loading cover visible, with the
		// click-to-load text and a load-error toast. Tapping the cover reloads exactly once and
		// switches to the loading text.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", plantPage);
		client.onPageFinished(web, plantPage);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.webViewLoadingContainer).getVisibility());
		assertEquals(detail.getString(R.string.alert_info_click_to_load), text(detail.getWindow().getDecorView(), R.id.loadingMsg));
		assertEquals(detail.getString(R.string.alert_info_load_error), toast());
		click(detail, R.id.webViewLoadingContainer);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(detail.getString(R.string.alert_info_loading), text(detail.getWindow().getDecorView(), R.id.loadingMsg));
	}
}
