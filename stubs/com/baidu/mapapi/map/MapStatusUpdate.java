/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change to the map status: a whole new status, or a new centre and/or zoom. */
public final class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(MapStatus status, LatLng target, Float zoom) {
		this.status = status;
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		MapStatus.Builder builder = new MapStatus.Builder(current);
		if (target != null) {
			builder.target(target);
		}
		if (zoom != null) {
			builder.zoom(zoom);
		}
		return builder.build();
	}
}
