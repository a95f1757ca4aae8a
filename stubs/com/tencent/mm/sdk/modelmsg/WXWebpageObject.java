/* Stand-in for the WeChat SDK (not served; a sharing service): answers as a phone without the WeChat app. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
