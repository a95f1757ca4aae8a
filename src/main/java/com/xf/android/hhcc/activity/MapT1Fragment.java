/*
 * Shows a Baidu map of twenty monitoring points scattered at random around the host activity's
 * Baidu coordinates, and lets the user drop one draggable new marker and open RecEditActivity to
 * record it. onCreate registers qId in the activity's waitList and sets up the reverse geocoder,
 * and onCreateView wires the buttons and the mark toggle. onStart runs MainTask, whose progress
 * callback builds the map, listeners and markers on the UI thread; onPostExecute then removes qId
 * from waitList. The toggle and the map-click, marker-click and drag listeners share marker_new,
 * marker_new_text and the map's scroll-gesture setting.
 */
package com.xf.android.hhcc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("DefaultLocale")
public class MapT1Fragment extends Fragment{
	
	/**
	 * Host activity, cast in onCreate; it supplies the Baidu coordinates, waitList, the mark-save
	 * flag, dialogs and the target for started activities.
	 */
	private MapMainActivity activity;
	
	/**
	 * Created in onStart and cancelled and cleared in onStop, so each start rebuilds the map
	 * unless a visible new marker exists.
	 */
	private MainTask mainTask;
	
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private TextView title_text_view;
	private TextView level_text_view;
	private ImageButton navBtnPic;
	private ImageButton navBtnNote;
	private ToggleButton mapMarkToggle;
	
	/**
	 * Zoom used whenever the map is centred; onMapStatusChangeFinish truncates the live zoom into
	 * it, so 16.7 becomes 16.
	 */
	int zoomLevel = 17;
	private int position;
	private InfoWindow mInfoWindow;
	
	private BitmapDescriptor marker;//点覆盖物
	private GeoCoder mSearch = null;
	
	/**
	 * Refilled with the twenty generated positions on each MainTask run.
	 */
	private List<LatLng> pointList;
	
	/**
	 * Icon for the user's new marker; it is created with the fragment and recycled in onDestroy.
	 */
	BitmapDescriptor bdNewMarker =  BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_new_big);
	/**
	 * Last marker added in mark mode, or the last marker tapped outside mark mode.
	 */
	Marker marker_new ;
	Text marker_new_text ;
	/**
	 * Key from the arguments that sits in activity.waitList while the map loads.
	 */
	String qId;
	
	public BaiduMap getmBaiduMap() {
		return mBaiduMap;
	}

	public void setmBaiduMap(BaiduMap mBaiduMap) {
		this.mBaiduMap = mBaiduMap;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
	
	/**
	 * doInBackground only publishes two progress codes and returns "success", so all map building
	 * runs in onProgressUpdate on the UI thread.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		DefaultHttpClient upHttpclient;
		HttpResponse upResponse;
		int upProNum = 0;
		boolean isUploading = false;
	    private final static int PROGRESS_PRE_MAKE_CONTENT = 1001;
	    private final static int PROGRESS_MAKE_CONTENT = 1002;
	    
	    int showLevel;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
        	publishProgress(PROGRESS_PRE_MAKE_CONTENT);
			
        	String result = "success";
			
        	publishProgress(PROGRESS_MAKE_CONTENT);
			
			return result;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			switch(progress[0]){
            case PROGRESS_MAKE_CONTENT:
        		// getView() is non-null here because onStart, which launches this task, follows
        		// onCreateView.
        		LinearLayout rootLayout = (LinearLayout) getView().findViewById(R.id.rootLayout);
        		
        		// 标题栏
        		title_text_view = (TextView)rootLayout.findViewById(R.id.title_text_view);
        		level_text_view = (TextView)rootLayout.findViewById(R.id.level_text_view);
        	    
        	    // 地图
        		mMapView = (MapView) rootLayout.findViewById(R.id.bmapsView);
        		mMapView.setScaleControlPosition(new Point(60, 10));
        		
        		mMapView.showScaleControl(true);
        		mMapView.showZoomControls(false);
        		// ----------- 地图属性相关修改
        		mBaiduMap = mMapView.getMap();
        		// Clearing overlays and pointList first keeps a restart from stacking a second set
        		// of markers on the first.
        		mBaiduMap.clear();
        		pointList.clear();
        		
        		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        		//定义地图状态并改变地图状态
        		LatLng point = new LatLng(activity.latitude_baidu, activity.longitude_baidu);
        		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, zoomLevel));
        		// Recycles the previous descriptor so each run holds only one copy of the point
        		// icon.
        		if(marker != null){
        			marker.recycle();
        		}
        		marker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        		// Turns on the location layer so the data set in locationMethod is drawn.
        		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
        				 MyLocationConfiguration.LocationMode.NORMAL, true,
        				 null));
        		mBaiduMap.setMyLocationEnabled(true);
        		// ----------- 地图状态改变事件相关设置
        		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {  
        		    @Override  
        		    public void onMapStatusChangeStart(MapStatus status) {  
        		    }  
        		    @Override  
        		    public void onMapStatusChangeFinish(MapStatus status) {  
        		    	zoomLevel = (int) status.zoom;
        		    }  
        		    @Override  
        		    public void onMapStatusChange(MapStatus status) {  
        		    }  
        		});  
        		
        		// ----------- 地图点击相关事件设置
        		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						// A tap on the map turns scrolling back on after a marker tap that no drag followed.
						mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
						if(mapMarkToggle.isChecked()){
							// At most one new marker exists: the previous one and its label are
							// removed before adding another. A tapped monitoring point is no new marker and stays.
							if(marker_new != null && marker_new.isDraggable()){
								marker_new.remove();
								if(marker_new_text != null){
									marker_new_text.remove();
								}
							}
							MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(bdNewMarker)
									.zIndex(9).draggable(true).title("- 新标记 -");
							// The new marker carries the title "- 新标记 -", which becomes its label
							// once it is dragged.
							marker_new = (Marker) (mBaiduMap.addOverlay(markerOption));
							Bundle data = new Bundle();
							data.putString("method", "NEW");
							data.putString("ids", CommonUtil.getUUID());
							Intent intent = new Intent(activity, RecEditActivity.class);
							intent.putExtras(data);
							// Started through the activity with request code 25, so the result
							// reaches the activity and not this fragment.
							activity.startActivityForResult(intent, 25);
							activity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
						}
					}
					@Override
					public boolean onMapPoiClick(MapPoi mapPoi) {
						return false;
					}
        		}); 
        		
        		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// In mark mode, scrolling is turned off so the drag moves the marker and
						// not the map. onMarkerDragEnd or a map tap turns it back on. Returning true consumes
						// the click.
						if(mapMarkToggle.isChecked()){
				    		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
						}else{
							// Outside mark mode a tapped marker, even a monitoring point, becomes
							// marker_new before the options menu opens.
							marker_new = marker;
				            activity.openOptionsMenu();
						}
		                return true;  
					}
				});
        		
        		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(Marker marker) {
						// The label is dropped at drag start so it does not stay at the old spot;
						// onMarkerDragEnd adds a new one at the final position.
						if(marker_new_text != null){
							marker_new_text.remove();
						}
					}
					@Override
					public void onMarkerDragEnd(Marker marker) {
						mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
						// Label text is the marker's title, drawn on a translucent white
						// background at the marker's final position.
						OverlayOptions textOption = new TextOptions()  
							.bgColor(0xAAFFFFFF).fontSize(24).fontColor(0xFF478F31)
							.text(marker.getTitle()).rotate(0).position(marker.getPosition());
				        marker_new_text = (Text)getmBaiduMap().addOverlay(textOption);  
					}
					@Override
					public void onMarkerDrag(Marker marker) {
					}
				});
        		// 地图操作对象
        		UiSettings uiSettings = mBaiduMap.getUiSettings();
        		uiSettings.setCompassEnabled(true);
        		uiSettings.setOverlookingGesturesEnabled(false);
        		
        		// ----------- 添加定点数据
        		Double lng;
        		Double lat;
        		
        		// Centre for the generated points; a longitude of exactly 0.0 is taken as no fix
        		// and the fixed default is used instead.
        		Double lng_short = 0.0;
        		Double lat_short = 0.0;
        		if(activity.longitude_baidu != 0.0){
        			String lng_origin = activity.longitude_baidu + "";
        			String lat_origin = activity.latitude_baidu + "";
        			// 截取经纬度字符串的前几位
        			lng_short = Double.parseDouble(lng_origin.substring(0,Math.min(8, lng_origin.length())));
        			lat_short  = Double.parseDouble(lat_origin.substring(0,Math.min(7, lat_origin.length())));
        		}else{
        			lng_short = 112.5523;
        			lat_short = 37.8262;
        		}
        		
        		// For each of the 20 points, one random draw picks the sign and a second gives an
        		// offset below 0.01 degrees; for example, 112.5853 plus 0.0042 gives 112.5895.
        		for (int i = 0; i < 20; i++) {
        			lng = lng_short+(Math.random() < 0.5 ? Math.random() / 100: (0 - Math.random()) / 100);
        			lat = lat_short+(Math.random() < 0.5 ? Math.random() / 100: (0 - Math.random()) / 100);
        			
        			LatLng lngLatPoint = new LatLng(lat, lng);
        			
        			pointList.add(lngLatPoint);
        			
        			// Unlike the user's marker, these are not made draggable, so the map-click
        			// handler never removes them as a new marker.
        			MarkerOptions option_tmp = new MarkerOptions().position(lngLatPoint).icon(marker);

        			mBaiduMap.addOverlay(option_tmp);
        			// 标记点名称
        			OverlayOptions textOption = new TextOptions()  
					.bgColor(0xAAFFFFFF).fontSize(24).fontColor(0XFF0000FF)
					.text("监控点" + i).rotate(0).position(lngLatPoint);  
        			mBaiduMap.addOverlay(textOption);  
        		}
        		
        		// After setting the title, control falls through into the next case and leaves at
        		// its break.
        		title_text_view.setText("监控点分布图");

			case PROGRESS_PRE_MAKE_CONTENT:
				break;
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Removing qId tells the activity this page has finished loading; a task cancelled in
			// onStop gets onCancelled instead of this method, so qId then stays listed.
			activity.waitList.remove(qId);
			if("error".equals(result)){
				activity.show(R.string.alert_can_not_load_monitory);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MapMainActivity)getActivity(); 
		Bundle data = getArguments();
		// Arguments must carry qId and FRAGMENT_INDEX; getArguments() returning null would throw
		// here.
		qId = data.getString("qId");
		// 获取fragment的索引值，即代表当前fragment位于整个页面的哪一个页面
		position = data.getInt("FRAGMENT_INDEX");
		
		// waitList is created on first use, and qId is added only once even if the fragment is
		// created again.
		if(activity.waitList == null){
			activity.waitList = new ArrayList<String>();
		}
		if(!activity.waitList.contains(qId)){
			activity.waitList.add(qId);
		}

		initMSearch();
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		if(mMapView!=null){
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mMapView!=null){
			mMapView.onResume();
		}
		// Re-registers the result listener on the existing geocoder; initMSearch reuses that
		// instance rather than creating a new one.
		if(mSearch != null){
			initMSearch();
		}
	}
	@Override
	public void onStop() {
		if(mainTask!=null){
			mainTask.cancel(true);
			mainTask = null;
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mMapView!=null){
			mMapView.onDestroy();
		}
		if(marker != null){
			marker.recycle();
		}
		// Always recycled, since the field is set when the fragment is constructed.
		bdNewMarker.recycle();
		if(mSearch != null){
			mSearch.destroy();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_map_t1, container, false);
		navBtnPic = (ImageButton)rootLayout.findViewById(R.id.navBtnPic);
		navBtnNote = (ImageButton)rootLayout.findViewById(R.id.navBtnNote);
		mapMarkToggle = (ToggleButton)rootLayout.findViewById(R.id.mapMarkToggle);
		
		// Created here, before onStart can run MainTask, which adds to it.
		pointList = new ArrayList<LatLng>();
		
		navBtnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording with the picture button needs a placed new marker that is still
				// visible.
				if(marker_new == null || !marker_new.isVisible()){
					activity.makeAlertDialog("请先在地图上标点！");
				}else{
					Bundle data = new Bundle();
					data.putString("method", "NEW");
					data.putString("ids", CommonUtil.getUUID());
					Intent intent = new Intent(activity, RecEditActivity.class);
					intent.putExtras(data);
					activity.startActivityForResult(intent, 25);
					activity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
				}
			}
		});
		// Opens a new record without a result and needs no marker.
		navBtnNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("method", "NEW");
				data.putString("ids", CommonUtil.getUUID());
				Intent intent = new Intent(activity, RecEditActivity.class);
				intent.putExtras(data);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
			}
		});
		
		// Mark mode is entered only while the activity's save flag is true, and entering clears
		// the flag. Leaving is allowed only once the activity sets the flag again. Otherwise an
		// alert shows and the toggle is forced back on, which calls this listener again with
		// isChecked true; the flag is false then, so nothing else changes.
		mapMarkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) { 
				if (isChecked) { 
					if(activity.getMarkSaveFlag()){
						title_text_view.setText("正在标记新组件…");
						navBtnNote.setVisibility(View.GONE);
						Animation animation_rightIn = AnimationUtils.loadAnimation(activity, R.anim.activity_slide_right_in);
						navBtnPic.setVisibility(View.VISIBLE);
						navBtnPic.startAnimation(animation_rightIn);
						activity.setMarkSaveFlag(false);
					}
				} else { 
					if(activity.getMarkSaveFlag()){
						title_text_view.setText("监控点分布图");
						navBtnPic.setVisibility(View.GONE);
						Animation animation_rightIn = AnimationUtils.loadAnimation(activity, R.anim.activity_slide_right_in);
						navBtnNote.setVisibility(View.VISIBLE);
						navBtnNote.startAnimation(animation_rightIn);
					}else{
						activity.makeAlertDialog("请先录入标记详情！");
						mapMarkToggle.setChecked(true);
					}
				} 
			} 
		});
		return rootLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// A visible new marker skips the rebuild, since MainTask clears every overlay and would
		// wipe the unsaved marker.
		if(marker_new == null || !marker_new.isVisible()){
			mainTask = new MainTask();
			mainTask.execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * 隐藏地图的自带控件
	 * @param mapView
	 */
	private void hideZoomView(MapView mapView) {
		// Searches the MapView's direct children and hides the first ZoomControls found.
		int count = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}
	
	/**
	 * 清空地图并重新加载图层和标记
	 */
	public void clearMap(){
		// Clears every overlay, including the monitoring points and any new marker, then recentres
		// on a fixed coordinate at the current zoom with a single point marker.
		mBaiduMap.clear();
		if(marker != null){
			marker.recycle();
		}
		String[] lngLat = new String[2];
		lngLat[0] = "112.58537174";
		lngLat[1] = "37.74248197";
		LatLng point = new LatLng(Double.parseDouble(lngLat[1]),Double.parseDouble(lngLat[0]));
		//改变地图状态
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, zoomLevel));
		marker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(point).icon(marker);
		mBaiduMap.addOverlay(option);
	}
	
	
	/**
	 * 反地理编码，经纬度转换为中文地址表达
	 * 
	 */
	private class ReverseGeocodeTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			
        	String result = "success";
			
			return result;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Requests the address of a fixed coordinate; the listener set in initMSearch receives
			// the answer and appends it to the title.
			String[] lngLat = new String[2];
			lngLat[0] = "112.58537174";
			lngLat[1] = "37.74248197";
			
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Double.parseDouble(lngLat[1]),Double.parseDouble(lngLat[0]))));
		}
	}
	/**
	 * 初始化检索地址（百度接口）
	 */
	public void initMSearch(){
        // Creates the geocoder only once, so repeated calls only replace its listener.
        if (mSearch == null){
        	mSearch = GeoCoder.newInstance();
        }
        // 设置反地理经纬度坐标检索结果监听者
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				String address;
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// A null result or any error code is shown as the unknown-address string.
					address = getString(R.string.info_unknow);
				} else {
					ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
					// City, district, street and number are joined without separators and wrapped
					// in 【】 after the current title, so each result lengthens the title.
					address = ac.city + ac.district + ac.street + ac.streetNumber;
				}
				title_text_view.setText(title_text_view.getText()+"【"+address+"】");
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
        });
	}
	
	public void setLevelText(int level){
		// If the map reports 3 and 21 and level is 17, the text reads "[3-21]〖级别：17〗".
		level_text_view.setText("["+(int)mBaiduMap.getMinZoomLevel()+"-"+(int)mBaiduMap.getMaxZoomLevel()+"]"
					+ "〖级别："+level+"〗");
	}
	//定位SDK监听函数
    public void locationMethod(BDLocation location) {

		// 构造定位数据
    	MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // The location data is built with a fixed direction of 100. When the map exists, it is
        // applied and the map rotates to the fix's direction, keeping the other status values.
        if(mBaiduMap != null){
        	mBaiduMap.setMyLocationData(locData);
        	
		    MapStatus status_old = mBaiduMap.getMapStatus();  
			MapStatus status = new MapStatus.Builder(status_old).rotate(location.getDirection()).build();  
				
			MapStatusUpdate u=MapStatusUpdateFactory.newMapStatus(status);  
			mBaiduMap.animateMapStatus(u);  
        }
    }
}
