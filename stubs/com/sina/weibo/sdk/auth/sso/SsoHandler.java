/* Stand-in for the Weibo SDK (not served; a sign-in and sharing service): answers as a phone without the Weibo app. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Without the Weibo app there is no one to sign in with: the listener hears so at once. */
	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo app is not installed"));
	}

	/**
	 * Does nothing here; the SDK passes the sign-in result on to the listener.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
