/* Stand-in for the WeChat SDK (not served; a sharing service): answers as a phone without the WeChat app. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** No WeChat app takes the request: it is logged and refused. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", "WeChat is not installed, request not sent: " + JSON.toJSONString(req));
				return false;
			}
		};
	}
}
