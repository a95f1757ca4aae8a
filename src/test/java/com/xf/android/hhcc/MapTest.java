/*
 * Tests drive the Baidu map screen MapMainActivity. fix builds GPS Locations, and locate feeds
 * them through the shadow LocationManager. fragment finds the MapT1Fragment page, overlays filters
 * the BaiduMap overlays by class, and assertPointsAround checks that exactly twenty markers and
 * twenty labels stand near a centre. The tests cover points placed around a fix or around a fixed
 * centre, restart and recreate, zoom limits, recentring, bearing, mark mode with placing,
 * dragging, editing and deleting a marker, a second MapT2Fragment page, and the config and back
 * paths.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.xf.android.hhcc.activity.MapMainActivity;
import com.xf.android.hhcc.activity.MapT1Fragment;
import com.xf.android.hhcc.activity.MapT2Fragment;
import com.xf.android.hhcc.activity.MeMainActivity;
import com.xf.android.hhcc.activity.RecEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends RoboTestBase {

	private static Location fix(double lat, double lng, float bearing) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setBearing(bearing);
		// Accuracy, wall time and elapsed realtime are all set, so listeners that check these
		// fields treat the fix as complete and current.
		fix.setAccuracy(15);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	private void locate(Location fix) {
		// The shadow delivers the fix to registered listeners and also keeps it as the last known
		// location, so a map launched afterwards can still read it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private static MapT1Fragment fragment(MapMainActivity map) {
		for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MapT1Fragment) {
				return (MapT1Fragment) fragment;
			}
		}
		// Throwing here, instead of returning null, makes a missing page fail at the lookup.
		throw new AssertionError("no map page");
	}

	private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The map's overlay order is kept, and assertPointsAround relies on it to pair label i
		// with its expected name.
		for (Overlay overlay : map.getOverlays()) {
			if (type.isInstance(overlay)) {
				found.add(type.cast(overlay));
			}
		}
		return found;
	}

	private static void assertPointsAround(BaiduMap map, double lat, double lng) {
		List<Text> labels = overlays(map, Text.class);
		// Exactly twenty of each: a second set added by a restart would fail here.
		assertEquals(20, overlays(map, Marker.class).size());
		assertEquals(20, labels.size());
		for (int i = 0; i < 20; i++) {
			assertEquals("监控点" + i, labels.get(i).getText());
			// A tolerance of 0.01 degrees; a centre of 37.8612 accepts latitudes from 37.8512 to
			// 37.8712.
			assertEquals(lat, labels.get(i).getPosition().latitude, 0.01);
			assertEquals(lng, labels.get(i).getPosition().longitude, 0.01);
		}
	}

	@Test
	public void theMapShowsTwentyPointsAroundTheFix() throws Exception {
		locate(fix(37.861234, 112.561234, 0));
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		assertEquals("太原市小店区营盘街道", text(map.findViewById(R.id.title_bar_layout), R.id.title_text_view));
		assertPointsAround(fragment(map).getmBaiduMap(), 37.8612, 112.5612);

		// a fix with few decimals
		locate(fix(37.8, 112.5, 0));
		assertPointsAround(fragment(launch(MapMainActivity.class, new Intent(app, MapMainActivity.class))).getmBaiduMap(), 37.8, 112.5);
	}

	@Test
	public void aRestartedOrRecreatedMapKeepsOneSetOfPointsAndItsButtons() throws Exception {
		ActivityController<MapMainActivity> controller = Robolectric.buildActivity(MapMainActivity.class,
				new Intent(app, MapMainActivity.class)).setup();
		settle();
		MapT2Fragment second = addSecondPage(controller.get());
		fragment(controller.get()).getView().findViewById(R.id.navBtnNote).performClick();
		// A full stop and restart of the same instance. No fix has been given, so each page must
		// still show exactly one set of points around its own fixed centre.
		controller.pause().stop().restart().start().resume();
		settle();
		assertPointsAround(fragment(controller.get()).getmBaiduMap(), 37.8262, 112.5523);
		assertPointsAround(mapView(second).getMap(), 37.7424, 112.5853);

		// recreate builds a new activity, and controller.get() then returns it. One zoom step up
		// must again give 18, as it does on a fresh launch.
		controller.recreate();
		settle();
		click(controller.get(), R.id.navBtnNext);
		assertEquals(18, fragment(controller.get()).getZoomLevel());
	}

	@Test
	public void withoutAFixThePointsStandAroundTheFixedCentre() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		assertPointsAround(fragment(map).getmBaiduMap(), 37.8262, 112.5523);
	}

	/** The second map page, which nothing in the app places yet, added over the screen the way a host would. */
	private static MapT2Fragment addSecondPage(MapMainActivity map) {
		MapT2Fragment page = new MapT2Fragment();
		Bundle args = new Bundle();
		args.putString("qId", "map_t2");
		args.putInt("FRAGMENT_INDEX", 1);
		page.setArguments(args);
		// commitNow adds the page synchronously, so its view exists when this method returns.
		map.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		settle();
		return page;
	}

	private static MapView mapView(Fragment page) {
		return (MapView) page.getView().findViewById(R.id.bmapsView);
	}

	private static List<Marker> draggable(BaiduMap map) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker marker : overlays(map, Marker.class)) {
			// Only markers with a title count as placed marks; the twenty monitoring points must
			// have no title.
			if (marker.getTitle() != null) {
				found.add(marker);
			}
		}
		return found;
	}

	private static Text label(BaiduMap map, String text) {
		Text found = null;
		for (Text label : overlays(map, Text.class)) {
			if (label.getText().equals(text)) {
				// Fails if two labels share the text, so a label duplicated by a drag is caught.
				assertEquals(null, found);
				found = label;
			}
		}
		return found;
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// The tolerance of 1e-9 means positions must match the projection exactly, not roughly.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	@Test
	public void zoomButtonsStayWithinTheirLevelsAndRecentreGoesToTheFix() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		MapT1Fragment page = fragment(map);
		BaiduMap baidu = page.getmBaiduMap();
		// Each click raises the zoom one level from the start of 17 up to the cap of 20. The text
		// shows the range 3 to 21 and the current level.
		for (int level = 18; level <= 20; level++) {
			click(map, R.id.navBtnNext);
			assertEquals(level, page.getZoomLevel());
			assertEquals(level, baidu.getMapStatus().zoom, 0);
			assertEquals("[3-21]〖级别：" + level + "〗", text(page.getView(), R.id.level_text_view));
		}
		// A click at level 20 leaves the zoom as it is and shows a toast instead.
		click(map, R.id.navBtnNext);
		assertEquals("已到第20层", toast());
		assertEquals(20, baidu.getMapStatus().zoom, 0);
		// Seventeen clicks bring 20 down to 3; the next click is refused with a toast and the
		// level stays 3.
		for (int level = 19; level >= 3; level--) {
			click(map, R.id.navBtnPre);
		}
		click(map, R.id.navBtnPre);
		assertEquals("已到第3层", toast());
		assertEquals(3, page.getZoomLevel());

		// A fix with bearing 40 rotates the map to 40. The recentre button then moves the map to
		// the fix, sets rotation back to 0 and keeps zoom 3.
		locate(fix(37.861234, 112.561234, 40));
		settle();
		assertEquals(40, baidu.getMapStatus().rotate, 0);
		click(map, R.id.selectBtn);
		assertAt(new LatLng(37.861234, 112.561234), baidu.getMapStatus().target);
		assertEquals(0, baidu.getMapStatus().rotate, 0);
		assertEquals(3, baidu.getMapStatus().zoom, 0);
	}

	@Test
	public void aFixReachesTheMapPage() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		BaiduMap baidu = fragment(map).getmBaiduMap();
		locate(fix(37.85, 112.55, 75));
		settle();
		// The location layer must receive the fix's coordinates unchanged, and the bearing becomes
		// the map's rotation.
		assertEquals(37.85, baidu.getLocationData().latitude, 0);
		assertEquals(112.55, baidu.getLocationData().longitude, 0);
		assertEquals(75, baidu.getMapStatus().rotate, 0);
	}

	@Test
	public void markModePlacesANamedMarkerThatCanBeDraggedEditedAndDeleted() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		MapT1Fragment page = fragment(map);
		BaiduMap baidu = page.getmBaiduMap();
		MapView view = mapView(page);
		View root = page.getView();

		// Entering mark mode changes the title and shows the picture button in place of the note
		// button.
		root.findViewById(R.id.mapMarkToggle).performClick();
		assertEquals("正在标记新组件…", text(root, R.id.title_text_view));
		assertEquals(View.VISIBLE, root.findViewById(R.id.navBtnPic).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.navBtnNote).getVisibility());
		// A picture before any point, and leaving mark mode before details are entered, are both
		// refused with alerts; the toggle stays checked.
		root.findViewById(R.id.navBtnPic).performClick();
		assertEquals("请先在地图上标点！", alertMessage());
		root.findViewById(R.id.mapMarkToggle).performClick();
		assertEquals("请先录入标记详情！", alertMessage());
		assertTrue(((ToggleButton) root.findViewById(R.id.mapMarkToggle)).isChecked());

		// placed, then left without a name: it goes
		Point first = new Point(30, 30);
		tap(view, first);
		// The marker lands at the map position under the tapped pixel. A RecEditActivity request
		// for result is queued, with method NEW and an id.
		assertAt(baidu.getProjection().fromScreenLocation(first), draggable(baidu).get(0).getPosition());
		assertEquals(25, shadowOf(map).peekNextStartedActivityForResult().requestCode);
		Intent request = shadowOf(map).peekNextStartedActivityForResult().intent;
		assertEquals("NEW", request.getStringExtra("method"));
		assertNotNull(request.getStringExtra("ids"));
		RecEditActivity rec = open(map, RecEditActivity.class);
		click(rec, R.id.backBtn);
		// Coming back without saving removes the unnamed marker.
		returnTo(map, rec);
		assertEquals(0, draggable(baidu).size());

		// placed and named
		Point second = new Point(60, 60);
		tap(view, second);
		rec = open(map, RecEditActivity.class);
		type(rec, R.id.titleTv, "井盖A");
		click(rec, R.id.submitBtn);
		returnTo(map, rec);
		Marker named = draggable(baidu).get(0);
		assertEquals(1, draggable(baidu).size());
		assertEquals("井盖A", named.getTitle());
		assertAt(baidu.getProjection().fromScreenLocation(second), named.getPosition());
		// The name label is placed exactly at its marker's position.
		assertAt(named.getPosition(), label(baidu, "井盖A").getPosition());

		// dragged sideways: the marker goes all the way and the label follows
		Point moved = new Point(200, 90);
		// After the drag, the marker must sit exactly at the projection of the drop point, and the
		// label must have moved with it.
		drag(view, second, moved);
		assertAt(baidu.getProjection().fromScreenLocation(moved), named.getPosition());
		assertAt(named.getPosition(), label(baidu, "井盖A").getPosition());

		root.findViewById(R.id.mapMarkToggle).performClick();
		assertEquals("监控点分布图", text(root, R.id.title_text_view));
		assertEquals(View.VISIBLE, root.findViewById(R.id.navBtnNote).getVisibility());
		root.findViewById(R.id.navBtnNote).performClick();
		assertEquals(RecEditActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		// outside mark mode the tapped marker gets the menu
		tap(view, moved);
		tapText("编辑标记");
		Intent edit = shadowOf(map).getNextStartedActivity();
		assertEquals(RecEditActivity.class.getName(), edit.getComponent().getClassName());
		assertNotNull(edit.getStringExtra("ids"));
		tap(view, moved);
		tapText("删除标记");
		assertEquals(0, draggable(baidu).size());
		assertEquals(null, label(baidu, "井盖A"));
		// Deleting removes the mark and its label but leaves all twenty monitoring points.
		assertEquals(20, overlays(baidu, Marker.class).size());

		// a monitoring point tapped outside mark mode (the map brought to it) stays when a mark is placed
		MapStatus before = baidu.getMapStatus();
		// Centring the map on the first monitoring point at zoom 17 is expected to put it under
		// tap(view); the popup that opens is then closed with the back key.
		baidu.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(overlays(baidu, Marker.class).get(0).getPosition(), 17));
		tap(view);
		View menu = newestWindow();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		// Restores the earlier map state, so the new mark lands where the first one did.
		baidu.setMapStatus(MapStatusUpdateFactory.newMapStatus(before));
		root.findViewById(R.id.mapMarkToggle).performClick();
		tap(view, first);
		rec = open(map, RecEditActivity.class);
		click(rec, R.id.backBtn);
		returnTo(map, rec);
		// Cancelling the new mark must leave all twenty points in place.
		assertPointsAround(baidu, 37.8262, 112.5523);
	}

	@Test
	public void theSecondMapPageShowsItsPointsWithoutZoomControls() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		MapT2Fragment page = addSecondPage(map);
		MapView view = mapView(page);
		assertPointsAround(view.getMap(), 37.7424, 112.5853);
		// Every ZoomControls child of this page's MapView must be hidden.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof ZoomControls) {
				assertEquals(View.GONE, view.getChildAt(i).getVisibility());
			}
		}
		assertEquals("监控点分布图", text(page.getView(), R.id.title_text_view));
		page.getView().findViewById(R.id.navBtnNote).performClick();
		assertEquals(RecEditActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void configOpensTheMePageWhoseQuitClosesTheMapAndBackAsks() throws Exception {
		MapMainActivity map = launch(MapMainActivity.class, new Intent(app, MapMainActivity.class));
		// Back asks first; the negative button keeps the map open.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(map.getString(R.string.alert_exit), alertMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		click(map, R.id.configBtn);
		assertEquals(24, shadowOf(map).peekNextStartedActivityForResult().requestCode);
		MeMainActivity me = open(map, MeMainActivity.class);
		click(me, R.id.quitBtn);
		// Quit on the me page does not finish the map until its result is delivered back.
		assertFalse(map.isFinishing());
		returnTo(map, me);
		assertTrue(map.isFinishing());
	}
}
