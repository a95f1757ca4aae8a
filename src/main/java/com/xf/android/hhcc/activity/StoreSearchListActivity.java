/*
 * Shows a searchable, sortable list of plants fetched from a server for a search text passed in by
 * the launching intent. onCreate wires the views and listeners; onPostCreate starts MainTask,
 * which installs the list adapter over the shared listItems list and then starts SearchTask.
 * SearchTask posts the search text and sort order, parses the JSON rows and, on the UI thread,
 * refills listItems in place and rebuilds the letter index used by the side bar. The isConnecting
 * flag, raised and cleared by SearchTask, keeps the search button, pull-to-refresh and sort dialog
 * from starting a second search while one runs.
 */
package com.xf.android.hhcc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xf.android.hhcc.R;
import com.xf.android.hhcc.adapter.PlantListAdapter;
import com.xf.android.ui.SideBar;
import com.xf.utils.CommonParam;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import eu.erikw.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class StoreSearchListActivity extends DbActivity {
	private PullToRefreshListView listView;
	ImageButton backBtn;
	
	Button sortBtn;
	private Button searchBtn;
	private EditText searchTv;
	private SideBar sideBar;
	
	private PlantListAdapter recListAdapter;
	/**
	 * Row list shared with the adapter; each entry holds one plant map under the key "info".
	 * SearchTask clears and refills this same instance, so the adapter only needs
	 * notifyDataSetChanged, never a new list.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private String searchText;
	/**
	 * Maps each side-bar letter, plus "#", to the list position of its first row, or -1 when no
	 * row starts with that letter.
	 */
	HashMap<String, Integer> charIndexMap;
	
	/**
	 * Index chosen in the sort dialog; orderType is the same number as text and is sent to the
	 * server as "orderType", and processCharIndexMap also reads it to pick the title field.
	 */
	private int orderTypeIndex;
	private ArrayList<String> orderTypeList;
	private String orderType = "0";
	
	DisplayImageOptions displayImageOptions;
	/**
	 * Static and synchronized, so it is shared by every instance and every image callback; it
	 * records image URIs that have already faded in once.
	 */
	public static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	AsyncTask<Object, Integer, String> mainTask;
	AsyncTask<Object, Integer, String> searchTask;
	/**
	 * True from SearchTask.onPreExecute until its onPostExecute; the button, refresh and sort
	 * handlers check it before starting a new search.
	 */
	boolean isConnecting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_search_list);
		
		actionBar = getSupportActionBar();
		actionBar.hide();
		
		// 获取外部传入的数据
		Bundle bundle;
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras with a "searchText" string; it seeds both the
		// field used in the request and the search box.
		searchText = bundle.getString("searchText");
		
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		sortBtn = (Button) findViewById(R.id.sortBtn);
		listView = (PullToRefreshListView) findViewById(R.id.infoList);
		searchTv = (EditText) findViewById(R.id.searchTv);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		sideBar = (SideBar) findViewById(R.id.listSideBar);
		
		searchTv.setText(searchText);
		
		// 列出查询索引
		resetCharIndexMap();
		
		orderTypeList = new ArrayList<String>();
		orderTypeList.add("按中文名称");
		orderTypeList.add("按植物学名");
		orderTypeIndex = 0;
		
		// Image options: placeholders for loading, empty and failed URIs, memory and disk caching,
		// and thumbnails stretched to the view with corners rounded to a 25-pixel radius.
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.transparent_pic)
			.showImageForEmptyUri(R.drawable.transparent_pic)
			.showImageOnFail(R.drawable.transparent_pic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(25))
			.build();
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		sortBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeOrderDialog();
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String searchText = searchTv.getText().toString();
				
				String message = null;
				boolean flag = false;

				// An empty box only raises the hint dialog; no request is sent.
				if (!CommonUtil.checkNB(searchText)) {
					message = getString(R.string.hint_plant);
				} else {
					flag = true;
				}
				
				if (!flag) {
					// 初始值则显示提示
					if (CommonUtil.checkNB(message)) {
						makeAlertDialog(message);
					}
				} else {
					// Writes the outer field, not this local, because SearchTask reads searchText
					// when it builds the request.
					StoreSearchListActivity.this.searchText = searchText;
					
					// A click during a running search is dropped rather than queued.
					if (!isConnecting) {
						searchTask = new SearchTask().execute("header", false);
					}
				}
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// A null result means a letter outside CHAR_LIST and "#", and -1 means no row
				// starts with it; both leave the scroll position unchanged.
				Integer index = charIndexMap.get(s);
				if (index == null) {
					return;
				}
				if (index == -1) {
					return;
				}
				
				if (index <= listItems.size()) {
					listView.setSelection(index);
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The first load starts only after the activity's views and listeners are all set up in
		// onCreate.
		mainTask = new MainTask().execute();
	}
	
	/**
	 * Sets up the list once: builds the row list, creates the adapter and listeners on the UI
	 * thread, then hands off to SearchTask for the real data.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_MAKE_LIST = 1001;

		@Override
		protected void onPreExecute() {
			makeWaitDialog();
			listView.setRefreshing();
			listView.setFooterListEnd();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// 生成列表数据
			listItems = new ArrayList<HashMap<String, Object>>();
			
			// recList starts empty, so the loop adds nothing and listItems stays empty until
			// SearchTask fills it.
			ArrayList<HashMap<String, Object>> recList =  new ArrayList<HashMap<String, Object>>();
			
			int len = recList.size();
			for (int index = 0; index < len; index ++) {
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				
				HashMap<String, Object> info = recList.get(index);
				
				listItem.put("info", info);
				
				listItems.add(listItem);
			}
			
			// Adapter creation touches views, so it is sent to onProgressUpdate to run on the UI
			// thread.
			publishProgress(PROGRESS_MAKE_LIST);
			
			return "success";
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == PROGRESS_MAKE_LIST) {
				// 生成列表
				recListAdapter = (PlantListAdapter) listView.getAdapter();
				if (recListAdapter != null) {
					recListAdapter.notifyDataSetChanged();
				} else {
					// 关联列表刷新监听器
					listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							if (!listView.isRefreshingEnd()) {
								// 如果后台没有进行任务才去执行   
								if (!isConnecting) {
									searchTask = new SearchTask().execute("header", false);
								}
							}
						}
					});
					// 生成适配器
					recListAdapter = new PlantListAdapter(
						getApplicationContext(),
						listItems,
						R.layout.store_plant_list_item,
						new String[] {
							"info", "info", "info", "info", "info", "info", "info", "info",  
							"info", "info", "info", "info", "info", "info", "info", "info"
						},
						new int[] { 
							R.id.catalog, R.id.newsItemImage, R.id.newsItemTitle, R.id.newsItemSubtitle, 
							R.id.titleCategory, R.id.titleViewTime, R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5, 
							R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5
						}
					);
					// 添加并且显示
					listView.setAdapter(recListAdapter);
					// 绑定列表项视图
					recListAdapter.setViewBinder(new PlantListAdapter.ViewBinder() {
						// Returns true for every TextView and ImageView so the adapter's default
						// binding never runs on them.
						public boolean setViewValue(View view, Object data, String textRepresentation) {
							boolean flag = false;
							
							if (view instanceof TextView) {
								TextView textView = (TextView)view;
								HashMap<String, Object> info = (HashMap)data;
								
								if (textView.getId() == R.id.newsItemTitle) {
									textView.setText( (String) info.get("title"));
								} else if (textView.getId() == R.id.newsItemSubtitle) {
									textView.setText( (String) info.get("titleEn"));
								} else if (textView.getId() == R.id.titleCategory) {
									textView.setText( (String) info.get("category"));
								} else if (textView.getId() == R.id.titleViewTime) {
									textView.setText( (String) info.get("viewtime"));
								} else if (textView.getId() == R.id.catalog) {
									// C and C_FLAG are written by processCharIndexMap; the letter
									// header is visible only on the first row of each letter.
									String chCatalog = (String) info.get("C");
									boolean C_FLAG = (Boolean) info.get("C_FLAG");
									textView.setText(chCatalog);
									if (C_FLAG) {
										textView.setVisibility(View.VISIBLE);
									} else {
										textView.setVisibility(View.GONE);
									}
								}
								flag = true;
							} else if (view instanceof ImageView) {
								ImageView imageView = (ImageView) view;
							
								HashMap<String, Object> info = (HashMap)data;
								
								if (imageView.getId() == R.id.newsItemImage) {
									// Thumbnails are loaded as "thumbnail_" plus the row's picture
									// file name under the upload folder of the configured host.
									final String uploadServer = "http://" + getString(R.string.url_upload_default) + "/UploadFiles/";
									
									String pictureFN = (String) info.get("picture");
									if (CommonUtil.checkNB(pictureFN)) {
										ImageLoader il = ImageLoader.getInstance();
										il.displayImage(uploadServer + "thumbnail_" + pictureFN, imageView, displayImageOptions, new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
											}
											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												ImageView imageView = (ImageView)view;
												
												if (imageView != null) {
													ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed, imageView, displayImageOptions);
												}
											}
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												ImageView imageView = (ImageView)view;
												if (loadedImage != null) {
													// The fade-in runs only the first time a URI
													// completes in this process, so rows scrolled back
													// into view appear at once.
													boolean firstDisplay = !displayedImages.contains(imageUri);
													if (firstDisplay) {
														FadeInBitmapDisplayer.animate(imageView, 500);
														displayedImages.add(imageUri);
													}
												} else {
													ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed, imageView, displayImageOptions);
												}
											}
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
											}
										});
									} else {
										ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed, imageView, displayImageOptions);
									}
								} else if (imageView.getId() == R.id.w1) {
									// The five w dots form a bar: with waterValue 3, w1 to w3 turn
									// blue and w4 and w5 grey; a missing value counts as 0, all
									// grey.
									Integer waterValue = (Integer) info.get("waterValue");
									if (waterValue == null) {
										waterValue = 0;
									}
									if (waterValue >= 1) {
										imageView.setImageResource(R.drawable.app_dot_blue_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.w2) {
									Integer waterValue = (Integer) info.get("waterValue");
									if (waterValue == null) {
										waterValue = 0;
									}
									if (waterValue >= 2) {
										imageView.setImageResource(R.drawable.app_dot_blue_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.w3) {
									Integer waterValue = (Integer) info.get("waterValue");
									if (waterValue == null) {
										waterValue = 0;
									}
									if (waterValue >= 3) {
										imageView.setImageResource(R.drawable.app_dot_blue_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.w4) {
									Integer waterValue = (Integer) info.get("waterValue");
									if (waterValue == null) {
										waterValue = 0;
									}
									if (waterValue >= 4) {
										imageView.setImageResource(R.drawable.app_dot_blue_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.w5) {
									Integer waterValue = (Integer) info.get("waterValue");
									if (waterValue == null) {
										waterValue = 0;
									}
									if (waterValue >= 5) {
										imageView.setImageResource(R.drawable.app_dot_blue_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.s1) {
									// Same bar as the water dots, in yellow: sunshineValue 2
									// lights s1 and s2 only.
									Integer sunshineValue = (Integer) info.get("sunshineValue");
									if (sunshineValue == null) {
										sunshineValue = 0;
									}
									if (sunshineValue >= 1) {
										imageView.setImageResource(R.drawable.app_dot_yellow_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.s2) {
									Integer sunshineValue = (Integer) info.get("sunshineValue");
									if (sunshineValue == null) {
										sunshineValue = 0;
									}
									if (sunshineValue >= 2) {
										imageView.setImageResource(R.drawable.app_dot_yellow_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.s3) {
									Integer sunshineValue = (Integer) info.get("sunshineValue");
									if (sunshineValue == null) {
										sunshineValue = 0;
									}
									if (sunshineValue >= 3) {
										imageView.setImageResource(R.drawable.app_dot_yellow_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.s4) {
									Integer sunshineValue = (Integer) info.get("sunshineValue");
									if (sunshineValue == null) {
										sunshineValue = 0;
									}
									if (sunshineValue >= 4) {
										imageView.setImageResource(R.drawable.app_dot_yellow_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								} else if (imageView.getId() == R.id.s5) {
									Integer sunshineValue = (Integer) info.get("sunshineValue");
									if (sunshineValue == null) {
										sunshineValue = 0;
									}
									if (sunshineValue >= 5) {
										imageView.setImageResource(R.drawable.app_dot_yellow_18);
									} else {
										imageView.setImageResource(R.drawable.app_dot_grey_18);
									}
								}
								flag = true;
							}
							return flag;
						}
					});
					
					// 添加列表条目选中
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							HashMap<String, Object> item = (HashMap) (parent.getItemAtPosition(position+1));
							
							HashMap<String, Object> info = (HashMap) item.get("info");
							
							Bundle bundle = new Bundle();
							// The row's info map goes to the detail screen whole; HashMap is
							// Serializable, so it fits in the bundle.
							bundle.putSerializable("plant", info);
							
							Intent intent = new Intent(StoreSearchListActivity.this, StorePlantInfoDetailActivity.class);
							intent.putExtras(bundle);
							
							// onActivityResult ignores this request code and the result.
							startActivityForResult(intent, 22);
						
							overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
						}
				    });
					
					// 添加列表滚动监听器
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							Log.d("a@@@scrollState", scrollState + "");
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}
					});
				}
			}
		}
				
		@Override
		protected void onPostExecute(String result) {
			unWait();
			listView.onRefreshComplete();
			
			// A search starts only when checkNet allows it; otherwise the list stays empty.
			if (checkNet()) {
				searchTask = new SearchTask().execute("header", false);
			}
		}
	}
	
	/**
	 * 后台异步读取数据，平台判断数据
	 */
	private class SearchTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Posts the search to the server and swaps the rows into the list. The two codes tell
		 * onProgressUpdate to show or hide the pull-to-refresh indicator.
		 */
		private static final int PROGRESS_SHOW_INDICATOR = 1001;
		private static final int PROGRESS_HIDE_INDICATOR = 1002;
		
	    /**
	     * Set from the second execute argument; every caller here passes false, so the refresh
	     * indicator is never shown at the start of a search.
	     */
	    private boolean manualIndicatorFlag;
	    // Rows read in the background; onPostExecute puts them into listItems on the UI thread.
	    private ArrayList<HashMap<String, Object>> loaded;
	    private String searchType;
	    
	    private boolean resultFlag;

	    private SearchTask() {
	    	manualIndicatorFlag = false;
	    	resultFlag = false;
		}

		@Override
	    protected void onPreExecute() {
			makeWaitDialog();
			
			Log.d("bsearch##########", "#");
			
			// Raised on the UI thread before the background work starts, so a click arriving
			// during the request sees it.
			isConnecting = true;
	    }

	    @Override
	    protected String doInBackground(final Object... args) {
	    	// Arguments are positional: a search type string, then a Boolean. Only "header" sends
	    	// a request; any other type returns "success" with nothing loaded.
	    	searchType = (String) args[0];
	    	manualIndicatorFlag = (Boolean) args[1];

			publishProgress(PROGRESS_SHOW_INDICATOR);
			String result = "success";

			if (searchType.equals("header")) {
				// 更新列表内容
				HttpPost upHttpPost = null;
				DefaultHttpClient upHttpclient = null;
				
				try {
					Log.d("@@@@@@@@@@@@@@@@@@@@HEADER", "@@@@@@@@@@@@@@@@@@");
					upHttpPost = new HttpPost("http://" + getString(R.string.url_upload_default) + "/s_getplantlist.action");
					
					upHttpclient = new DefaultHttpClient();
					
					// Limits only the connect time to 10 seconds; no read timeout is set here.
					upHttpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
					
					MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					mulentity.addPart("token", new StringBody("YOUR_API_TOKEN", Charset.forName(HTTP.UTF_8)));
					
					// Sort order and search text are sent as UTF-8 multipart fields, so Chinese
					// titles reach the server intact.
					mulentity.addPart("orderType", new StringBody(orderType, Charset.forName(HTTP.UTF_8)));
					mulentity.addPart("title", new StringBody(searchText, Charset.forName(HTTP.UTF_8)));
					
					// The user id is added only for a logged-in user.
					if (baseApp.isLogged) {
						mulentity.addPart("userId", new StringBody((String)baseApp.loginUser.get("ids"), Charset.forName(HTTP.UTF_8)));
					}
					
					upHttpPost.setEntity(mulentity);
					
					HttpResponse upResponse = upHttpclient.execute(upHttpPost);
					if (upResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] respBytes = EntityUtils.toByteArray(upResponse.getEntity());
						
						upResponse.getEntity().consumeContent();
	
						// 去掉 UTF-8 BOM
						String respStr;
						// Skips a leading UTF-8 byte order mark, which would otherwise come first
						// in the string handed to the JSON parser; for example a 10-byte body
						// starting with it decodes from offset 3 for 7 bytes.
						if (respBytes.length >= 3 && respBytes[0] == FileUtil.UTF8BOM[0] && respBytes[1] == FileUtil.UTF8BOM[1]
								&& respBytes[2] == FileUtil.UTF8BOM[2]) {
							respStr = new String(respBytes, 3, respBytes.length - 3, "UTF-8");
						} else {
							respStr = new String(respBytes, "UTF-8");
						}
	
						JSONObject respJson = JSONObject.parseObject(respStr);
						String resultStr = respJson.getString("result");
	
						// Rows are read only when "result" is the string "1"; any other value, or
						// a non-200 status, still returns "success" but leaves loaded null.
						if ("1".equals(resultStr)) {
							JSONArray data = respJson.getJSONArray("data");
	
							ArrayList<HashMap<String, Object>> listItems_tmp = new ArrayList<HashMap<String, Object>>();
							
							int len = data.size();
							for (int index = 0; index < len; index ++) {
								HashMap<String, Object> listItem = new HashMap<String, Object>();
								
								// Each JSON object is re-parsed into a plain HashMap so the row
								// can be mutated and later put in a Bundle.
								HashMap<String, Object> info = JSONObject.parseObject(data.getJSONObject(index).toJSONString(), HashMap.class);
								
								listItem.put("info", info);
								
								listItems_tmp.add(listItem);
							}
							
							// Only set on a good response; onPostExecute uses null to keep the
							// current rows.
							loaded = listItems_tmp;
						}
					}
					upResponse.getEntity().consumeContent();

				} catch (final Exception e) {
					e.printStackTrace();
					result = "error";
				} finally {
					// Runs on every path: aborting the request and shutting down the client
					// release the connection.
					if (upHttpPost != null)
						upHttpPost.abort();
					if (upHttpclient != null)
						upHttpclient.getConnectionManager().shutdown();
				}
			}
			
			// Sent on every path, so the refresh header is always closed once the background work
			// ends.
			publishProgress(PROGRESS_HIDE_INDICATOR);
	
			return result;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	int progressValue = values[0];

			if (progressValue == PROGRESS_SHOW_INDICATOR) {
				// Shows the refreshing header only for a manual "header" search.
				if (manualIndicatorFlag) {
					if (searchType.equals("header")) {
						listView.setRefreshing();
					}
				}
			} else if (progressValue == PROGRESS_HIDE_INDICATOR) {
				if (searchType.equals("header")) {
					listView.onRefreshComplete();
				}
			}
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	unWait();
			
	    	if ("success".equals(result)) {
	    		// With nothing loaded the old rows stay on screen while the adapter is refreshed.
	    		if (loaded != null) {
	    			// Order matters: the map must be reset to -1 before processCharIndexMap runs,
	    			// since it only records a letter whose entry is still -1.
	    			listItems.clear();
	    			resetCharIndexMap();
	    			listItems.addAll(loaded);
	    			// 生成首字母索引
	    			processCharIndexMap();
	    		}
	    		// 刷新适配器
	    		if (recListAdapter != null) {
	    			recListAdapter.notifyDataSetChanged();
	    		}
			    Log.d("b#############"+ CommonUtil.getDTC(), "加载完成！");
	    	} else {
	    		show("数据加载失败");
	    	}
			
			// Cleared only here; other handlers cannot start another search until this point.
			isConnecting = false;
	    }
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Sets two inherited flags whatever the request code or result.
		otherPageFlag = true;
		adFlag = false;
	}
	
	@Override
	public void goBack() {
		super.goBack();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels both tasks so their UI callbacks do not run after the activity is gone.
		if (mainTask != null) {
			mainTask.cancel(true);
		}
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
			// The back key goes through goBack, and true stops the default finish.
			case KeyEvent.KEYCODE_BACK:
				goBack();
				flag = true;
				break;
	
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false keeps the options menu from showing.
    	return false;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void resetListData() {
		if (listView != null) {
			SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();
			}
		}
		if (listItems != null) {
			listItems.clear();
		}
	}
	
    /**
     * Resets every letter from CHAR_LIST and "#" to -1 and returns the same map instance.
     */
    public HashMap<String, Integer> resetCharIndexMap() {
    	if (charIndexMap == null) {
    		charIndexMap = new HashMap<String, Integer>();
		}
    	charIndexMap.clear();
    	
    	List<String> charList = CommonParam.CHAR_LIST();
		for (String s : charList) {
			charIndexMap.put(s, -1);
		}
		charIndexMap.put("#", -1);
		return charIndexMap;
	}
	
    /**
     * Tags each row with its index letter and records where each letter first appears. Example:
     * with pinyin titles "baihe", "bohe", "lanhua", B maps to 1 and L to 3; the "baihe" and
     * "lanhua" rows get C_FLAG true, "bohe" false.
     */
    public void processCharIndexMap() {
    	List<String> charList = CommonParam.CHAR_LIST();
		int len = listItems.size();
		for (int index = 0; index < len; index ++) {
			HashMap<String, Object> listItem = listItems.get(index);
			HashMap<String, Object> info = (HashMap<String, Object>) listItem.get("info");
			
			String title;
			// Order "1" indexes by the English title; any other order uses the pinyin title.
			if ("1".equals(orderType)) {
				title = (String) info.get("titleEn");
			} else {
				title = (String) info.get("titlePy");
			}
			
			String chCatalog;
			if (title.length() > 0) {
				// Only the first character counts, upper-cased; anything not in CHAR_LIST, such as
				// a digit, falls into "#".
				chCatalog = title.substring(0, 1).toUpperCase(Locale.CHINESE);
			} else {
				chCatalog = "#";
			}
			
			if (!charList.contains(chCatalog)) {
				chCatalog = "#";
			}
			
			// Stores index + 1 rather than index; the side bar passes this value to setSelection
			// unchanged.
			if (charIndexMap.get(chCatalog) == -1) {
				charIndexMap.put(chCatalog, index + 1);
				info.put("C_FLAG", true);
				info.put("C", chCatalog);
			} else {
				info.put("C_FLAG", false);
				info.put("C", chCatalog);
			}
		}
	}
	
    /**
     * Lets the user choose the sort order; picking one re-runs the search with the new orderType.
     */
    public void makeOrderDialog() {
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

    	dlgBuilder.setTitle("选择排序方式");
    	dlgBuilder.setIcon(R.drawable.cat_type_normal);
    	dlgBuilder.setCancelable(true);
		
		String[] nameArray = new String[orderTypeList.size()];
		for (int index = 0, len = orderTypeList.size(); index < len; index ++) {
			nameArray[index] = orderTypeList.get(index);
		}
		
		// The current orderTypeIndex is shown as checked when the dialog opens.
		dlgBuilder.setSingleChoiceItems(nameArray, orderTypeIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				// 不是在连接状态才允许触发操作
				if (!isConnecting) {
					// 聚焦列表第一项
					if (listItems.size() > 0) {
						listView.setSelection(0);
					}
					
					orderTypeIndex = index;
					// The position becomes the order code: 0 for Chinese name, 1 for botanical
					// name.
					orderType = "" + orderTypeIndex;
		    		
		    		searchTask = new SearchTask().execute("header", false);
				}
				
				// The dialog closes even when a search is running and the choice is ignored.
				dialog.cancel();
			}
    	});
		
    	dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});

		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
    	
		// 字体颜色的处理
		int titleId;
		// Looks up the platform's title and divider ids by name; getIdentifier gives 0 when a
		// platform lacks them, and then the colour step is skipped.
		titleId = dlgBuilder.getContext().getResources().getIdentifier("alertTitle", "id", "android");
		
		if (titleId != 0) {
			TextView alertTitle = (TextView) dlg.findViewById(titleId);
			if (alertTitle != null) {
				alertTitle.setTextColor(getResources().getColor(R.color.text_color_orange));
			}
		}
		
		int titleDividerId;
		titleDividerId = dlgBuilder.getContext().getResources().getIdentifier("titleDivider", "id", "android");
		
		if (titleDividerId != 0) {
			View titleDivider = dlg.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
			}
		}
	}
}
