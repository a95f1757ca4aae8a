/* Stand-in for the Weibo SDK (not served; a sign-in and sharing service): answers as a phone without the Weibo app. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public Object mediaObject;
}
