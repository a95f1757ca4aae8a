/*
 * Holds the process-wide state that every page reads through getApplication(): the logged-in user
 * map, the login flags, the release channel and the WeChat API object. onCreate runs once before
 * any page. It initialises the image loader, copies the sysconfig rows into CommonParam.infoConfig
 * and restores a remembered user from the "hhcc" preferences. DbActivity.makeLogout later clears
 * loginUser and isLogged.
 */
package com.xf.android.hhcc;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xf.android.hhcc.tool.InfoTool;
import com.xf.utils.CommonParam;
import com.xf.utils.CommonUtil;

import java.util.HashMap;

/**
 * 应用全局状态：登录用户、发布渠道、图片加载器、系统设置
 */
public class BaseApp extends Application {
	public static final String PREFS_NAME = "hhcc";

	/**
	 * Null whenever isLogged is false; pages read its "ids", "username" and "account" entries.
	 */
	public HashMap<String, Object> loginUser = null;
	public boolean isLogged = false;
	public boolean rememberFlag = false;
	public String publish_channel = "";

	private IWXAPI wxOpenApi;

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		InfoTool infoTool = new InfoTool(this);
		// The helper is needed only for this one read, so it is closed at once; pages open their
		// own through DbActivity.getInfoTool.
		CommonParam.infoConfig.putAll(infoTool.getSysconfig());
		infoTool.close();

		try {
			// N2B turns a missing meta-data value into an empty string, and if the package cannot
			// be found the channel stays empty.
			publish_channel = CommonUtil.N2B(getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 记住的登录用户
		SharedPreferences prefer = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		rememberFlag = prefer.getBoolean("rememberFlag", false);
		String userStr = prefer.getString("loginUser", "");
		// Both the flag and a non-blank stored string are required, so a user saved without
		// rememberFlag is not restored.
		if (rememberFlag && CommonUtil.checkNB(userStr)) {
			loginUser = CommonUtil.jsonToMap(JSONObject.parseObject(userStr));
			isLogged = true;
		}

		wxOpenApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	}

	public IWXAPI getWxOpenApi() {
		return wxOpenApi;
	}
}
