/*
 * Base class for every page. onCreate fills in baseApp, a preferences editor and the screen width,
 * and starts a location client. Each location fix updates latitude_baidu and longitude_baidu and
 * is then passed to locationMethod; onDestroy stops the client. The class also offers one reusable
 * wait dialog, toasts, alert, exit and about dialogs, logout, a network check and postForm, the
 * blocking HTTP call that list and form pages run from AsyncTask.doInBackground. Subclasses must
 * call super.onCreate before using baseApp or preferEditor, and override locationMethod or
 * resetListData where they need them.
 */
package com.xf.android.hhcc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.xf.android.hhcc.BaseApp;
import com.xf.android.hhcc.R;
import com.xf.android.hhcc.tool.InfoTool;
import com.xf.utils.FileUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 所有页面的基类：等待框、提示、对话框、登录状态、系统设置和定位
 */
public class DbActivity extends ActionBarActivity {
	/** 当前页面标记，打开设置页时作为 fromFlag 传入 */
	protected String nowFlag = "";
	/**
	 * Not set here; each page assigns it from getSupportActionBar() after setContentView.
	 */
	protected ActionBar actionBar;
	/**
	 * Created lazily by getInfoTool, closed in onDestroy, and null until first use.
	 */
	protected InfoTool infoTool;
	protected boolean isUploading = false;
	protected boolean otherPageFlag = false;
	protected boolean adFlag = true;
	protected BaseApp baseApp;
	/**
	 * Editor on the same "hhcc" preferences file that BaseApp reads the remembered login from;
	 * changes reach the file only on commit().
	 */
	protected SharedPreferences.Editor preferEditor;
	/**
	 * Stays at zero until the first location fix arrives.
	 */
	protected double latitude_baidu = 0.0;
	protected double longitude_baidu = 0.0;
	protected int screenWidth;

	/**
	 * One dialog per page, reused by makeWaitDialog so that repeated calls only change its
	 * message.
	 */
	private ProgressDialog waitDialog;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApp = (BaseApp) getApplication();
		preferEditor = getSharedPreferences(BaseApp.PREFS_NAME, MODE_PRIVATE).edit();
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		// 定位：每次得到位置都记下经纬度并交给页面处理
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude_baidu = location.getLatitude();
				longitude_baidu = location.getLongitude();
				// The fields are updated before locationMethod runs, so overrides can read either
				// the fields or the fix.
				locationMethod(location);
			}
		});
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates for this page before it goes away.
		locationClient.stop();
		// Dismisses a wait dialog that is still showing, for example when the page closes during a
		// request.
		unWait();
		if (infoTool != null) {
			// Only a helper that getInfoTool actually created is closed.
			infoTool.close();
		}
		super.onDestroy();
	}

	public InfoTool getInfoTool() {
		if (infoTool == null) {
			infoTool = new InfoTool(getApplicationContext());
		}
		return infoTool;
	}

	public void updateSysconfigValue(String name, String value) {
		// Writes straight to the table; CommonParam.infoConfig, loaded at app start, is not
		// updated by this call.
		getInfoTool().updateSysconfigValue(name, value);
	}

	public void makeWaitDialog() {
		makeWaitDialog("请稍候…");
	}

	public void makeWaitDialog(String message) {
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(this);
			// Not cancelable, so the user cannot dismiss it; every path that shows it, failure
			// included, must end in unWait.
			waitDialog.setCancelable(false);
		}
		waitDialog.setMessage(message);
		// show() is called only when the dialog is hidden, so calling this twice just replaces the
		// text.
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	public void unWait() {
		// Does nothing when no dialog was ever made or it is already hidden.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	public void show(int resId) {
		show(getString(resId));
	}

	public void show(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void makeAlertDialog(int resId) {
		makeAlertDialog(getString(resId));
	}

	public void makeAlertDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.alert_ts).setIcon(R.drawable.ic_dialog_alert_orange)
				.setMessage(message).setPositiveButton(R.string.confirm, null).show();
	}

	public void makeExitDialog() {
		// Asks first, and only the confirm button ends the app.
		new AlertDialog.Builder(this).setTitle(R.string.alert_ts).setIcon(R.drawable.ic_dialog_alert_orange)
				.setMessage(R.string.alert_exit).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishApp();
					}
				}).show();
	}

	public void makeAboutDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.ic_launcher)
				.setMessage("V" + getString(R.string.app_versionName)).setPositiveButton(R.string.confirm, null).show();
	}

	/** 结束本应用的全部页面（不结束进程） */
	public void finishApp() {
		// Finishes this page and the pages below it in the task that share its affinity.
		finishAffinity();
	}

	/**
	 * 注销：清除登录用户。
	 * @param exitFlag 注销后结束应用
	 * @param forgetFlag 同时清除记住的登录
	 * @param logoutType 调用方给出的注销来源（此处不作区分）
	 */
	public void makeLogout(boolean exitFlag, boolean forgetFlag, int logoutType) {
		// Without forgetFlag only the in-memory session is cleared, and the remembered user in
		// preferences is restored at the next start.
		baseApp.loginUser = null;
		baseApp.isLogged = false;
		if (forgetFlag) {
			baseApp.rememberFlag = false;
			preferEditor.putString("loginUser", "");
			preferEditor.putBoolean("rememberFlag", false);
			// commit writes synchronously, so the cleared login is on disk before finishApp may
			// run below.
			preferEditor.commit();
		}
		unWait();
		if (exitFlag) {
			finishApp();
		}
	}

	/** 打开选项菜单：支持库只在菜单键时打开自己的菜单，框架的菜单面板它不接受 */
	@Override
	public void openOptionsMenu() {
		// A DOWN and then an UP event are sent so that the menu key is handled as a full press.
		getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	public void goBack() {
		finish();
	}

	/**
	 * Blocks the calling thread; on the UI thread it freezes the page for the whole delay.
	 */
	public void doWait(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean checkNet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 以 multipart 表单提交到后台的 action（不带 .action），返回应答的 JSON；无法连接时返回 null。
	 * 在后台线程调用。
	 */
	public JSONObject postForm(String action, Map<String, String> fields) {
		HttpPost post = new HttpPost("http://" + getString(R.string.url_upload_default) + "/" + action + ".action");
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// Only the connect timeout is set, to ten seconds.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Every request carries the token part ahead of the caller's fields.
			entity.addPart("token", new StringBody("YOUR_API_TOKEN", Charset.forName("UTF-8")));
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Each field becomes one UTF-8 text part, in the map's iteration order.
				entity.addPart(field.getKey(), new StringBody(field.getValue(), Charset.forName("UTF-8")));
			}
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// The body is read in full before the status check, so the response is consumed
			// whatever the status.
			byte[] bytes = EntityUtils.toByteArray(response.getEntity());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 去掉 UTF-8 BOM
				int skip = (bytes.length >= 3 && bytes[0] == FileUtil.UTF8BOM[0] && bytes[1] == FileUtil.UTF8BOM[1]
						&& bytes[2] == FileUtil.UTF8BOM[2]) ? 3 : 0;
				// With a BOM, parsing starts at byte 3: a 50-byte reply is parsed as 47 bytes from
				// offset 3. A non-200 status skips parsing and falls through to return null.
				return JSONObject.parseObject(new String(bytes, skip, bytes.length - skip, "UTF-8"));
			}
		} catch (Exception e) {
			// Any exception while sending, reading or parsing is printed and the method returns
			// null.
			e.printStackTrace();
		} finally {
			// Always runs; each call builds a fresh client, and it is shut down here after the
			// request is aborted.
			post.abort();
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/** 列表页清空数据 */
	public void resetListData() {
	}

	/** 定位结果，需要的页面覆盖 */
	public void locationMethod(BDLocation location) {
	}
}
