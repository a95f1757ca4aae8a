/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	final boolean draggable;
	private final String title;
	private final boolean visible = true;

	Marker(LatLng position, boolean draggable, String title) {
		this.position = position;
		this.draggable = draggable;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDraggable() {
		return draggable;
	}

	/**
	 * This is always true here, because a marker cannot be hidden; a Baidu marker can be hidden
	 * with setVisible.
	 */
	public boolean isVisible() {
		return visible;
	}
}
