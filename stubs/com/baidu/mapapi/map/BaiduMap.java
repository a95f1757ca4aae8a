/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus.Builder().build();
	private MyLocationData locationData;
	OnMapStatusChangeListener statusListener;
	OnMapClickListener clickListener;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener dragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * The type is ignored here and the map stays a plain coloured background; Baidu's map switches
	 * between normal, satellite and blank base maps.
	 */
	public void setMapType(int type) {
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChangeFinish(status);
		}
		view.invalidate();
	}

	/** No animation here: the new status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public float getMinZoomLevel() {
		return 3;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/**
	 * This call and the next are ignored here, so no location marker is ever drawn; Baidu's map
	 * shows its location layer from setMyLocationData once it is enabled.
	 */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** The top-most marker within touch reach of a screen point, or null. */
	Marker markerAt(Point point) {
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			Point at = getProjection().toScreenLocation(overlay.position);
			if (overlay instanceof Marker && Math.abs(at.x - point.x) <= reach && Math.abs(at.y - point.y) <= reach) {
				return (Marker) overlay;
			}
		}
		return null;
	}
}
