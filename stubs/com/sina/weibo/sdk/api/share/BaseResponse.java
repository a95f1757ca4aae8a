/* Stand-in for the Weibo SDK (not served; a sign-in and sharing service): answers as a phone without the Weibo app. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
