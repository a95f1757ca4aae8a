/* Stand-in for the Weibo SDK (not served; a sign-in and sharing service): answers as a phone without the Weibo app. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public Object mediaObject;
}
