/*
 * Hosts a single-page map screen: a MapT1Fragment lives in a one-page pager and is kept in
 * fragmentMap under "FRAGMENT0", which every button, menu, result and location handler looks up
 * before acting. The zoom buttons step the map's zoom level within 3 to 20, the locate button
 * recenters on latitude_baidu/longitude_baidu, and the menu and the edit screen's result together
 * create, name or discard the fragment's pending marker. After creation, two chained tasks show a
 * wait dialog and then set the title text.
 */
package com.xf.android.hhcc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.xf.android.hhcc.R;
import com.xf.android.ui.MapViewPager;
import com.xf.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMainActivity extends DbActivity {
	public static String FRAGMENT_TAG = "FRAGMENT";
	/**
	 * Keyed by FRAGMENT_TAG plus page index, so the only page is "FRAGMENT0"; the adapter fills
	 * it, and it holds nothing until the pager has created the page.
	 */
	Map<String, Fragment> fragmentMap;
	public ViewPager getViewPager() {
		return viewPager;
	}
	private ImageButton selectBtn;
	private ImageButton configBtn;
	private Button navBtnNext;
	private Button navBtnPre;
	private Button navBtnAlert;
	private Button navBtnNews;
	
	private MapViewPager viewPager;//滑动控件
	private ItemSectionsPagerAdapter pagerAdapter;//数据提供器
	
	List<String> waitList;
	protected HashMap<String, Object> fragmentParamsMap;
	
	TextView titleBarName;
	/**
	 * Starts true and is set back to true once a new marker has been named.
	 */
	private boolean markSaveFlag = true;
	public boolean getMarkSaveFlag() {
		return markSaveFlag;
	}
	public void setMarkSaveFlag(boolean markSaveFlag) {
		this.markSaveFlag = markSaveFlag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		
		Map<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("title", "监控点分布图");
		
		setContentView(R.layout.map_main);
		
		infoTool = getInfoTool();
		
		View titleLayout = findViewById(R.id.title_bar_layout);
		titleBarName = (TextView) titleLayout.findViewById(R.id.title_text_view);
		
		selectBtn = (ImageButton) findViewById(R.id.selectBtn);
		configBtn = (ImageButton) findViewById(R.id.configBtn);
		navBtnNext = (Button) findViewById(R.id.navBtnNext);
		navBtnPre = (Button) findViewById(R.id.navBtnPre);
		navBtnAlert = (Button) findViewById(R.id.navBtnAlert);
		navBtnNews = (Button) findViewById(R.id.navBtnNews);
		
		// These collections are created here, before the adapter below can call getItem and write
		// into fragmentMap.
		fragmentParamsMap = new HashMap<String, Object>();
		fragmentMap = new HashMap<String, Fragment>();
		waitList = new ArrayList<String>();
		
		
		
		titleBarName.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        }
	    });
		
		
		navBtnNext.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	// FRAGMENT_TAG+"0" and FRAGMENT_TAG+0 both build the key "FRAGMENT0", so this
	        	// finds the same fragment as locationMethod.
	        	MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+"0");
										if(frg != null){
											BaiduMap mBaiduMap = frg.getmBaiduMap();
											int zoomLevel = frg.getZoomLevel();
											// Zooms in one step up to a ceiling of 20; for example
											// 19 becomes 20, and a press at 20 only shows the
											// level message. The new level is stored back in the
											// fragment so the next press and the level label stay
											// in step with the map.
											if(zoomLevel<20){
												zoomLevel +=1;
												mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
												frg.setZoomLevel(zoomLevel);
												frg.setLevelText(zoomLevel);
											}else{
												show("已到第"+zoomLevel+"层");
											}
										}
	        }
	    });
		navBtnPre.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+"0");
										if(frg != null){
											BaiduMap mBaiduMap = frg.getmBaiduMap();
											int zoomLevel = frg.getZoomLevel();
											// Mirror of the zoom-in handler with a floor of 3: 4
											// becomes 3, and a press at 3 only shows the message.
											if(zoomLevel>3){
												zoomLevel-=1;
												mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
												frg.setZoomLevel(zoomLevel);
												frg.setLevelText(zoomLevel);
											}else{
												show("已到第"+zoomLevel+"层");
											}
										}
	        }
	    });
		selectBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+"0");
										if(frg != null){
											BaiduMap mBaiduMap = frg.getmBaiduMap();
											LatLng point = new LatLng(latitude_baidu,longitude_baidu);
											MapStatus status_old = mBaiduMap.getMapStatus();
											// Building from the current status keeps its other
											// settings, while it moves the target to the stored
											// position, clears rotation and reapplies the
											// fragment's zoom level, then animates rather than
											// jumping.
											MapStatus status = (new MapStatus.Builder(status_old)).target(point).rotate(0).zoom(frg.getZoomLevel()).build();
											MapStatusUpdate u = MapStatusUpdateFactory
													.newMapStatus(status);
											mBaiduMap.animateMapStatus(u);
										}
	        }
	    });
		configBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	Bundle data = new Bundle();
	        	Intent intent = new Intent(MapMainActivity.this,MeMainActivity.class);
						intent.putExtras(data);
						// Request code 24 is matched in onActivityResult, where result code 13
						// also closes this screen.
						startActivityForResult(intent, 24);
						overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
	        }
	    });
		navBtnAlert.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	
	        }
	    });
		navBtnNews.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        }
	    });
		actionBar = getSupportActionBar();
		viewPager = (MapViewPager) findViewById(R.id.map_viewpager);
		// The adapter constructor attaches itself to the pager, so the pager must be found before
		// the adapter is built.
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new ItemSectionsPagerAdapter(this, viewPager);
		
		// The tab's only role is to give the adapter its fragment class; the action bar holding it
		// is hidden straight after.
		pagerAdapter.addTab(actionBar.newTab().setText("tab_map_main"),
				MapT1Fragment.class, null);
		actionBar.hide();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mark_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Looked up once for every item, but only the delete case uses it.
		MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+"0");
		switch (item.getItemId()) {
		case R.id.edit_mark:
			Bundle data = new Bundle();
			data.putString("method", "NEW");
			// A fresh UUID identifies the record the edit screen creates; request code 25 brings
			// its outcome back to onActivityResult.
			data.putString("ids", CommonUtil.getUUID());
			Intent intent = new Intent(MapMainActivity.this,RecEditActivity.class);
			intent.putExtras(data);
			startActivityForResult(intent, 25);
			overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
			break;
		case R.id.delete_mark:
			if(frg!= null){
				// Removes the pending marker and, if one exists, its text label from the map.
				frg.marker_new.remove();
				if(frg.marker_new_text!=null){
					frg.marker_new_text.remove();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 24){
			// Result code 13 from the settings screen closes this map screen as well.
			if(resultCode == 13){
				finish();
			}
		}else if(requestCode == 25){
			MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+"0");
			if(frg!=null){
				// Result code 19 means the edit screen returned a name under "title". The unnamed
				// marker and any label are removed, and a marker with that title is added at the
				// old marker's position, which is read from the removed marker object. A text
				// label is added at the same position.
				if(resultCode == 19){
					Bundle map = data.getExtras();
					String markName = map.getString("title");
					frg.marker_new.remove();
					if(frg.marker_new_text!=null){
						frg.marker_new_text.remove();
					}
					MarkerOptions markerOption = new MarkerOptions().position(frg.marker_new.getPosition())
							.icon(frg.bdNewMarker).zIndex(9).draggable(true).title(markName);
					frg.marker_new = (Marker) (frg.getmBaiduMap().addOverlay(markerOption));
					// The label uses a semi-transparent white background (alpha 0xAA) behind green
					// text of size 24.
					OverlayOptions textOption = new TextOptions().bgColor(0xAAFFFFFF)
							.fontSize(24).fontColor(0xFF478F31).text(markName).rotate(0).position(frg.marker_new.getPosition());
					frg.marker_new_text = (Text) frg.getmBaiduMap().addOverlay(textOption);
					markSaveFlag = true;
					
				}else{
					// Any other result discards the pending marker and its label, so leaving the
					// edit screen without saving leaves no unnamed marker behind.
					frg.marker_new.remove();
					if(frg.marker_new_text!=null){
						frg.marker_new_text.remove();
					}
				}
			}
			
			
		}
		
	}
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for MENU leaves the key unhandled; BACK is consumed and opens the exit
		// dialog instead of closing the screen.
		boolean returnBoolean;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:// 按下的如果是MENU
			returnBoolean = false;
			break;
		case KeyEvent.KEYCODE_BACK:// 按下的如果是BACK，弹出退出对话框
			makeExitDialog();
			returnBoolean = true;
			break;
		default:
			returnBoolean = super.onKeyDown(keyCode, event);
			break;
		}
		return returnBoolean;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after onCreate has built the views and the pager, so the task chain can safely show
		// dialogs and write to titleBarName.
		super.onPostCreate(savedInstanceState);
		// 此处需要进行数据处理

		new MainTask().execute();
	}
	
	/**
	 * Shows a wait dialog, publishes one progress step from the background and returns "success";
	 * only on that result does onPostExecute start ProcessDataTask, so the two tasks always run
	 * one after the other.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		// 进度条更新使用
		private static final int PROGRESS_SET_FIELD = 1001;

		/**
		 * 正常处理开始：进度条
		 */
		@Override
		protected void onPreExecute() {
			makeWaitDialog();
		}

		/**
		 * 执行正常处理
		 */
		@Override
		protected String doInBackground(Object... params) {
			String result = "success";
			publishProgress(PROGRESS_SET_FIELD);

			return result;
		}

		/**
		 * 改变进度条
		 */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		/**
		 * 正常处理结束
		 */
		@Override
		protected void onPostExecute(String result) {
			// The first wait dialog is dismissed before ProcessDataTask opens its own.
			unWait();
			if ("success".equals(result)) {
				new ProcessDataTask().execute();
			}
		}

	}
	
	
	/**
	 * Same structure as MainTask, but its progress step is what sets the title text.
	 */
	private class ProcessDataTask extends AsyncTask<Object, Integer, String> {
		// 进度条更新使用
		private static final int PROGRESS_SET_FIELD = 1001;

		/**
		 * 正常处理开始：进度条
		 */
		@Override
		protected void onPreExecute() {
			makeWaitDialog();
		}

		/**
		 * 执行正常处理
		 */
		@Override
		protected String doInBackground(Object... params) {
			String result = "success";
			publishProgress(PROGRESS_SET_FIELD);
			return result;
		}

		/**
		 * 改变进度条
		 */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			// publishProgress from doInBackground delivers here on the UI thread, which is why the
			// title view is changed in this method and not in the background.
			int step = progresses[0];
			if (step == PROGRESS_SET_FIELD) {
				titleBarName.setText("太原市小店区营盘街道");
			}
		}

		/**
		 * 正常处理结束
		 */
		@Override
		protected void onPostExecute(String result) {
			unWait();
		}

	}
	
	/**
	 * Feeds the pager its fragments and links action-bar tabs to pages. Each tab's TabInfo is both
	 * stored in mTabs and set as the tab's tag, so a tab can be mapped back to its page index.
	 */
	public class ItemSectionsPagerAdapter extends FragmentStatePagerAdapter
	implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	
		private final Context mContext;//activity context
		private final ViewPager mViewPager;//滑动视图控件
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final ActionBar mActionBar;
		/**
		 * 构造方法，设置相关属性
		 */
		public ItemSectionsPagerAdapter(Activity activity, ViewPager pager) {
			// The activity must be an ActionBarActivity: its support fragment manager drives the
			// pages and its action bar receives the tabs.
			super(((ActionBarActivity) activity).getSupportFragmentManager());
			mContext = activity;
			mActionBar = ((ActionBarActivity) activity).getSupportActionBar();
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}
		/**
		 * 添加方法
		 * @param tab
		 * @param clss
		 * @param args
		 */
		public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
			// notifyDataSetChanged after adding makes the pager rebuild its pages with the new tab
			// list.
			TabInfo info = new TabInfo(clss, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mActionBar.addTab(tab);
			notifyDataSetChanged();
		}
		/**
		 * 内部类，保存Fragment相应信息
		 */
		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
	
			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}
		
		/**
		 * 读取viewpager对应参数
		 */
		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its index and its fragmentMap key as arguments.
			TabInfo info = mTabs.get(position);
			Bundle data = new Bundle();
			data.putString("qId", "map_main");
			data.putInt("FRAGMENT_INDEX", position);
			data.putString("TAG", FRAGMENT_TAG+position);
			Fragment frg = Fragment.instantiate(mContext, info.clss.getName(), data);
			
			// fragmentMap is filled here and in instantiateItem. Lookups return null until the pager
			// has created the page, which is why every caller checks for null.
			fragmentMap.put(FRAGMENT_TAG+position, frg);
			return frg;
		}

		/** A page that the pager restores after a recreation skips getItem, so it is kept here too. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment frg = (Fragment) super.instantiateItem(container, position);
			fragmentMap.put(FRAGMENT_TAG+position, frg);
			return frg;
		}
	
		@Override
		public int getCount() {
			// Fixed at one page whatever mTabs holds, so only position 0 is ever created.
			return 1;
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	
		@Override
		public void onPageSelected(int position) {
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Object tag = tab.getTag();
			// Tags are compared by reference against the stored TabInfo objects to find the page
			// index to show.
			for (int i = 0; i < mTabs.size(); i++) {
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
	        // which in turn refreshes fragmentMap through getItem or instantiateItem.
	        return POSITION_NONE;
	    }

		
	}
	
	/**
	 * 进行viewpager的上一页面跳转
	 */
	public void gotoPreQuestion() {
		// With a single page the current item is always 0, so this branch shows the "first" alert.
		if (viewPager.getCurrentItem() > 0) {
			if (!isWaitingForFragment()) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			}
		} else {
			// 提示：已经是第一个
			show(R.string.alert_first_monitory);
		}
	}

	/**
	 * 进行viewpager的下一页面跳转
	 */
	public void gotoNextQuestion() {
		// On the last page the pager wraps back to page 0; both moves are skipped while any
		// fragment is still waiting.
		if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
			if (!isWaitingForFragment()) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		} else {
			if (!isWaitingForFragment()) {
				viewPager.setCurrentItem(0, true);
				
			}
		}
	}
	
	/**
	 * 判断是否有未完成异步处理的fragment
	 */

	public boolean isWaitingForFragment() {
		// True while waitList holds any entry; an empty list means no fragment is still busy.
		boolean result = true;

		if (waitList.size() == 0) {
			result = false;
		}

		return result;
	}
	
	@Override
	public void locationMethod(BDLocation location) {
		// Location updates are passed on only once the map fragment exists; earlier updates are
		// dropped.
		MapT1Fragment frg = (MapT1Fragment)fragmentMap.get(FRAGMENT_TAG+0);
		if(frg !=null){
			frg.locationMethod(location);
		}
	}
}
