/*
 * Fragment that shows a Baidu map with twenty labelled markers scattered at random around a fixed
 * point, and appends a reverse-geocoded address to the title when a result arrives. On creation it
 * adds its qId to the host activity's waitList. Each onStart runs a MainTask that builds the map
 * on the UI thread through a progress update, then removes the qId again. MapView pause, resume
 * and destroy calls follow the fragment lifecycle. onStop cancels the running task so the next
 * onStart builds a fresh one.
 */
package com.xf.android.hhcc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("DefaultLocale")
public class MapT2Fragment extends Fragment {
	
	/**
	 * Host activity, cast in onCreate, which owns the shared waitList and the show alert helper.
	 */
	private MapMainActivity activity;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Marker icon shared by every marker overlay; it is recycled before each replacement so the
	 * old bitmap is released.
	 */
	private BitmapDescriptor marker;
	private ImageButton navBtnPic;
	private ImageButton navBtnNote;
	private ImageButton navBtnPath;
	private TextView title_text_view;
	private MainTask mainTask;
	
	private int position; 
	String qId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MapMainActivity)getActivity();
		Bundle data = getArguments();
		// The arguments bundle must carry qId and FRAGMENT_INDEX.
		qId = data.getString("qId");
		position = data.getInt("FRAGMENT_INDEX");
		// waitList is created lazily, and the contains check keeps one entry per qId even when the
		// fragment is recreated.
		if (activity.waitList == null) {
			activity.waitList = new ArrayList<String> ();
		}
		if (!activity.waitList.contains(qId)) {
			activity.waitList.add(qId);
		}
		//初始化 管理器
		initMSearch();
	}


	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		// On resume, an already created GeoCoder gets a fresh listener registered.
		if (mSearch != null) {
			initMSearch();
		}
	}
	@Override
	public void onStop() {
		// The task is cancelled before super.onStop and cleared so onStart always starts a new
		// one.
		if (mainTask != null) {
			mainTask.cancel(true);
			mainTask = null;
		}
	    super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map view, the icon bitmap and the geocoder, the three native-backed
		// resources this fragment holds.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (marker != null) {
			marker.recycle();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the buttons are wired here; the map view is looked up later in MainTask once
		// getView() returns this layout.
		LinearLayout rootLayout = (LinearLayout)inflater.inflate(R.layout.fragment_map_t1, container, false);

		navBtnPic = (ImageButton)rootLayout.findViewById(R.id.navBtnPic);
		navBtnNote = (ImageButton)rootLayout.findViewById(R.id.navBtnNote);
		navBtnPath = (ImageButton)rootLayout.findViewById(R.id.navBtnPath);
		
		navBtnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		navBtnNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("method", "NEW");
				// Opens the record editor in NEW mode with an id from CommonUtil.getUUID and a
				// slide-left transition.
				data.putString("ids", CommonUtil.getUUID());
				Intent intent = new Intent(activity, RecEditActivity.class);
				intent.putExtras(data);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
			}
		});
		
		navBtnPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return rootLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mainTask = new MainTask();
		mainTask.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Walks the MapView's direct children and hides the first ZoomControls it finds.
	 */
	private void hideZoomView(MapView mapView) {
		//隐藏地图放大缩小按钮
		int childCount = mapView.getChildCount();  
		View zoom = null;  
		for (int i = 0; i < childCount; i++) {  
			View child = mapView.getChildAt(i);  
			if (child instanceof ZoomControls) {  
				zoom = child;  
				break;  
			}  
		}
		zoom.setVisibility(View.GONE);  		
	}
	
	/**
	 * Clears all overlays and recentres at zoom 17 on the fixed point with a single marker.
	 */
	public void clearMap() {
		mBaiduMap.clear();
		if (marker != null) {
			marker.recycle();
		}
		String[] lngLat = {"112.58537174","37.74248197"};
		// The array holds longitude first, while LatLng takes latitude first, so index 1 is passed
		// before index 0.
		LatLng point = new LatLng(Double.parseDouble(lngLat[1]),Double.parseDouble(lngLat[0]));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 17);
		mBaiduMap.setMapStatus(u);
		marker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(point).icon(marker);
		// 添加Marker
		mBaiduMap.addOverlay(option);
	}
	
	private GeoCoder mSearch = null; // 搜索模块
	
	public void initMSearch() {
		// 初始化搜索模块，注册搜索事件监听
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
		}
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				String address = "";
				// A null result or any error code shows the info_unknow string instead of an
				// address.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					address = getString(R.string.info_unknow);
				}
				else {
					ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
					// Concatenates city, district, street and number with no separators, then
					// wraps them in 【】 after the current title.
					address = ac.city + ac.district + ac.street + ac.streetNumber;
				}
				title_text_view.setText(title_text_view.getText() + "【" + address + "】");
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
	}
	
	/**
	 * Background task whose real work happens in onProgressUpdate, because map and view calls must
	 * run on the UI thread.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_PRE_MAKE_CONTENT = 1001;
		private static final int PROGRESS_MAKE_CONTENT     = 1002;
		
		DefaultHttpClient upHttpclient;
		HttpResponse upResponse;
		int upProNum = 0;
		boolean isUploading = false;
		int showLevel;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			// The two progress codes split setup into a no-op stage and the map-building stage.
			publishProgress(PROGRESS_PRE_MAKE_CONTENT);
			
			String result = "success";
			publishProgress(PROGRESS_MAKE_CONTENT);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			switch (progress[0]) {
			case PROGRESS_PRE_MAKE_CONTENT:
				break;
			case PROGRESS_MAKE_CONTENT:
				// Looks up the views through the fragment's inflated root, so this stage needs
				// onCreateView to have run.
				LinearLayout rootLayout = (LinearLayout)MapT2Fragment.this.getView().findViewById(R.id.rootLayout);
				TextView title_text_view = (TextView)rootLayout.findViewById(R.id.title_text_view);
				
				mMapView = (MapView)rootLayout.findViewById(R.id.bmapsView);
				mBaiduMap = mMapView.getMap();
				mBaiduMap.clear();
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				
				if (marker != null) {
					marker.recycle();
				}
				marker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
				
				mBaiduMap.getUiSettings().setCompassEnabled(false); // 不显示指南针
				
				hideZoomView(mMapView);
				int len = 20;
				for (int i=0; i<len; i++) {
					// Each offset is a random value in [0, 0.01) with a random sign. For example,
					// 0.3 picks the positive branch, and 0.42 adds 0.0042 to give 112.5895, so
					// every point lies within 0.01 degrees of the base.
					Double lng = (Math.random() < 0.5 ? Math.random() /100 : (0 - Math.random()) /100) + 112.5853;
					Double lat = (Math.random() < 0.5 ? Math.random() /100 : (0 - Math.random()) /100) + 37.7424;
					String [] lngLatArray = {lng.toString(),lat.toString()};
					LatLng lngLatPoint = new LatLng(Double.parseDouble(lngLatArray[1]),Double.parseDouble(lngLatArray[0]));
					// Only the first point moves the camera, at zoom 17; the rest are only added
					// as overlays.
					if (i==0) mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(lngLatPoint, 17));
					OverlayOptions option_tmp = new MarkerOptions().position(lngLatPoint).icon(marker);
					mBaiduMap.addOverlay(option_tmp);
					// Each point gets a text label with a semi-transparent white ARGB background
					// and opaque blue text, at the same position as its marker.
					OverlayOptions textOption = new TextOptions()
					.bgColor(0xAAFFFFFF)
					.fontSize(24)
					.fontColor(0xFF0000FF)
					.text("监控点" + i)
					.rotate(0)
					.position(lngLatPoint);
					mBaiduMap.addOverlay(textOption);
				}
				title_text_view.setText("监控点分布图");
				break;
			default:
			}	
		}
		@Override
		protected void onPostExecute(String result) {
			// Removes this fragment's qId from the shared list once the task finishes; an "error"
			// result also shows the load alert.
			activity.waitList.remove(qId);
			if ("error".equals(result)) {
				activity.show(R.string.alert_can_not_load_monitory);
			}
		}
	}
	
	private class ReverseGeocodeTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(Object... params) {
			return "success";
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}
		@Override
		protected void onPostExecute(String result) {
			String[] lngLat = {"112.58537174","37.74248197"};
			// Asks the GeoCoder for the address of the fixed point; the answer arrives in the
			// listener set by initMSearch.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]))));
		}
	}

}
