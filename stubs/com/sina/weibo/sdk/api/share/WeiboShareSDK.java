/* Stand-in for the Weibo SDK (not served; a sign-in and sharing service): answers as a phone without the Weibo app. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	/** The Weibo app is not installed: nothing registers, no response comes back, no request is sent. */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			public int getWeiboAppSupportAPI() {
				return -1;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}
		};
	}
}
