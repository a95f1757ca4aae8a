/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/** A plain view: draws each marker as a dot and each text as text; a tap reaches the map's listeners. */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final ZoomControls zoomControls;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker pressed;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8F0E0);
		zoomControls = new ZoomControls(context);
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Both scale calls are ignored here because no scale bar is drawn; Baidu's view places and
	 * shows one.
	 */
	public void setScaleControlPosition(Point point) {
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * These lifecycle calls do nothing here; Baidu's view pauses, resumes and frees its map
	 * rendering with them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point point = new Point((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = map.markerAt(point);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed != null && pressed.draggable && map.dragListener != null) {
				if (!dragging) {
					dragging = true;
					map.dragListener.onMarkerDragStart(pressed);
				}
				pressed.position = map.getProjection().fromScreenLocation(point);
				map.dragListener.onMarkerDrag(pressed);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragListener.onMarkerDragEnd(pressed);
			} else if (pressed != null && map.markerClickListener != null) {
				map.markerClickListener.onMarkerClick(pressed);
			} else if (map.clickListener != null) {
				map.clickListener.onMapClick(map.getProjection().fromScreenLocation(point));
			}
			pressed = null;
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : map.overlays) {
			Point at = map.getProjection().toScreenLocation(overlay.position);
			if (overlay instanceof Text) {
				Text text = (Text) overlay;
				paint.setColor(text.fontColor);
				paint.setTextSize(text.fontSize);
				canvas.drawText(text.text, at.x, at.y, paint);
			} else {
				paint.setColor(((Marker) overlay).draggable ? Color.RED : Color.BLUE);
				canvas.drawCircle(at.x, at.y, 8, paint);
			}
		}
	}
}
