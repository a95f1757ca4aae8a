/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
	final String text;
	final int fontColor;
	final int fontSize;

	Text(LatLng position, String text, int fontColor, int fontSize) {
		this.position = position;
		this.text = text;
		this.fontColor = fontColor;
		this.fontSize = fontSize;
	}

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}
}
