/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Screen points and map points, by a flat scale at the current zoom (a 256-pixel world at level 0). */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double scale() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	public Point toScreenLocation(LatLng point) {
		LatLng centre = map.getMapStatus().target;
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (point.longitude - centre.longitude) * scale()),
				(int) Math.round(map.view.getHeight() / 2.0 - (point.latitude - centre.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng centre = map.getMapStatus().target;
		return new LatLng(centre.latitude - (point.y - map.view.getHeight() / 2.0) / scale(),
				centre.longitude + (point.x - map.view.getWidth() / 2.0) / scale());
	}
}
