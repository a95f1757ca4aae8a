/* Stand-in for the Baidu location SDK (not served; a device service): hands on Android's own location fixes. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
