/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	/**
	 * The resId argument is ignored here; Baidu's factory loads the icon from that resource.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
