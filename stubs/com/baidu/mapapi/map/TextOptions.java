/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
	private LatLng position;
	private String text;
	private int fontColor;
	private int fontSize;

	/**
	 * Background colour and rotation are dropped here; the SDK keeps both.
	 */
	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		fontSize = size;
		return this;
	}

	public TextOptions fontColor(int color) {
		fontColor = color;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions rotate(float rotate) {
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	Overlay create() {
		return new Text(position, text, fontColor, fontSize);
	}
}
