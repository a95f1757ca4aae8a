/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class Overlay {
	BaiduMap map;
	LatLng position;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map.view.invalidate();
		}
	}
}
