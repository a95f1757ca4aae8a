/* Stand-in for the WeChat SDK (not served; a sharing service): answers as a phone without the WeChat app. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
