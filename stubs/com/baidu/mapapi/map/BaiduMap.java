/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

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

	/** Pixels per degree at the current zoom (256-pixel world tile at level 0, no projection). */
	private double scale() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	float toScreenX(LatLng point) {
		return (float) (view.getWidth() / 2.0 + (point.longitude - status.target.longitude) * scale());
	}

	float toScreenY(LatLng point) {
		return (float) (view.getHeight() / 2.0 - (point.latitude - status.target.latitude) * scale());
	}

	LatLng fromScreen(float x, float y) {
		return new LatLng(status.target.latitude - (y - view.getHeight() / 2.0) / scale(),
				status.target.longitude + (x - view.getWidth() / 2.0) / scale());
	}

	/** The top-most marker within touch reach of a screen point, or null. */
	Marker markerAt(float x, float y) {
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && Math.abs(toScreenX(overlay.position) - x) <= reach
					&& Math.abs(toScreenY(overlay.position) - y) <= reach) {
				return (Marker) overlay;
			}
		}
		return null;
	}
}
