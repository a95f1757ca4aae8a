/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

/** An icon for an overlay; this stand-in draws markers as plain dots. */
public final class BitmapDescriptor {
	/**
	 * There is nothing to free here; Baidu's recycle releases the icon's bitmap.
	 */
	public void recycle() {
	}
}
