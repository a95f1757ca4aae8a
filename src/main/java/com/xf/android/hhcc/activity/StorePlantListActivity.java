/*
 * Shows a pull-to-refresh, letter-indexed list of plants for the category map passed in as the
 * "cat" extra, and opens search, favourites or a plant's detail page from it. After creation,
 * MainTask wires the adapter, view binder and listeners around the shared listItems list. If
 * checkNet passes, it then starts SearchTask, which posts the sort order, an optional user id and
 * one category filter to the server on a background thread. Back on the UI thread, SearchTask
 * replaces the contents of listItems, rebuilds charIndexMap through resetCharIndexMap and
 * processCharIndexMap, and refreshes the adapter. orderType decides both the server's ordering and
 * which title supplies each row's index letter.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 植物列表页面
 */
public class StorePlantListActivity extends DbActivity {
	/**
	 * Image URIs that have already faded in once. The list is static and synchronized, so every
	 * instance of this activity shares it for the life of the process, and a URI found here is
	 * shown again without the fade.
	 */
	public static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	ImageButton backBtn;
	Button sortBtn;
	TextView titleBarName;

	/**
	 * Rows shown by the adapter, each a map holding the plant's data map under "info". The adapter
	 * keeps this exact list object, so once the adapter is built the list must be changed in
	 * place, as SearchTask does, and not replaced.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private PullToRefreshListView listView;
	private PlantListAdapter recListAdapter;

	private EditText searchTv;
	private Button searchBtn;
	private Button favBtn;

	/**
	 * Position of the chosen sort in orderTypeList: 0 sorts by Chinese name, 1 by botanical name.
	 */
	private int orderTypeIndex;
	/**
	 * The sort index as a string, sent to the server as orderType. A value of "1" also makes
	 * processCharIndexMap take index letters from titleEn instead of titlePy.
	 */
	private String orderType = "0";
	private ArrayList<String> orderTypeList;

	/**
	 * Category passed by the caller. SearchTask reads its pid to pick the filter field and its
	 * title as the filter value.
	 */
	private HashMap<String, Object> cat;
	/**
	 * Maps each index letter, and "#", to the list position of its first row, or to -1 when no row
	 * starts with it.
	 */
	HashMap<String, Integer> charIndexMap;

	private SideBar sideBar;

	AsyncTask<Object, Integer, String> mainTask;
	AsyncTask<Object, Integer, String> searchTask;
	/**
	 * Set in SearchTask.onPreExecute and cleared in its onPostExecute. While it is true, the sort
	 * dialog and pull-to-refresh do not start another search.
	 */
	boolean isConnecting = false;

	/**
	 * 默认图片显示方式配置
	 */
	DisplayImageOptions displayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_plant_list);
		actionBar = getSupportActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The caller must pass a Serializable HashMap under "cat". Without extras, data is null
		// and this line throws.
		cat = (HashMap<String, Object>) data.getSerializable("cat");

		// 标题栏
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		titleBarName = (TextView) findViewById(R.id.title_bar_layout).findViewById(R.id.title_text_view);
		sortBtn = (Button) findViewById(R.id.sortBtn);

		listView = (PullToRefreshListView) findViewById(R.id.infoList);
		searchTv = (EditText) findViewById(R.id.searchTv);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		favBtn = (Button) findViewById(R.id.favBtn);
		sideBar = (SideBar) findViewById(R.id.listSideBar);

		listItems = new ArrayList<HashMap<String, Object>>();

		// Every letter starts at -1, so side bar touches find no row until a search has filled the
		// list.
		charIndexMap = resetCharIndexMap();

		orderTypeList = new ArrayList<String>();
		orderTypeList.add("按中文名称");
		orderTypeList.add("按植物学名");
		orderTypeIndex = 0;

		// Loading, empty and failed images all show a transparent placeholder. Images are cached
		// in memory and on disk, downsampled by powers of two, decoded as RGB_565 (two bytes per
		// pixel instead of four for ARGB_8888) and drawn with a corner radius of 25.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent_pic) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.transparent_pic) // resource or
																	// drawable
				.showImageOnFail(R.drawable.transparent_pic) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(25))
				.build();

		// 标题栏返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		// 标题栏排序按钮
		sortBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeOrderDialog();
			}
		});
		// 搜索按钮
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchText = searchTv.getText().toString();
				boolean searchFlag = false;
				String errorMsg = null;
				// Text that fails CommonUtil.checkNB is answered with the hint string in an alert.
				// Otherwise the text is passed to StoreSearchListActivity as "searchText" with
				// request code 22.
				if (!CommonUtil.checkNB(searchText)) {
					errorMsg = getString(R.string.hint_plant);
				} else {
					searchFlag = true;
				}
				if (!searchFlag) {
					if (CommonUtil.checkNB(errorMsg)) {
						makeAlertDialog(errorMsg);
					}
				} else {
					Intent intent = new Intent(StorePlantListActivity.this, StoreSearchListActivity.class);
					Bundle data = new Bundle();
					data.putString("searchText", searchText);
					intent.putExtras(data);
					startActivityForResult(intent, 22);
					overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
				}
			}
		});
		favBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Favourites open only for a logged-in user, with request code 15; otherwise a
				// message is shown and nothing is started.
				if (baseApp.isLogged) {
					Log.d("---", "#fav");
					Intent intent = new Intent(StorePlantListActivity.this, MeFavActivity.class);
					startActivityForResult(intent, 15);
					overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
				} else {
					show("您需要登录后才能查看收藏的植物！");
				}
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				Integer index = charIndexMap.get(s);
				// A value of -1 means no row begins with that letter, so the list does not move.
				// Stored positions are one past the row index, which is why the bound is size()
				// and not size() - 1.
				if (index != null && index.intValue() != -1
						&& index.intValue() <= listItems.size()) {
					listView.setSelection(index);
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// MainTask sets up the list and, when it finishes, starts the first SearchTask.
		mainTask = new MainTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every returning child activity sets these two DbActivity flags, whatever its request
		// code or result; the returned intent is not read.
		otherPageFlag = true;
		adFlag = false;
	}

	public void goBack() {
		super.goBack();
	}

	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the tasks stops their onPostExecute from running, so neither touches views or
		// listItems after the activity is gone.
		if (mainTask != null) {
			mainTask.cancel(true);
		}
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key is routed through goBack and reported as handled, so the default back
			// handling does not also run.
			case KeyEvent.KEYCODE_BACK:
				goBack();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here and in onPrepareOptionsMenu means this activity shows no options
		// menu.
		return false;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	public void resetListData() {
		if (listView != null) {
			// Invalidates the adapter first, then empties the shared list in place so the
			// adapter's reference to it stays valid.
			SimpleAdapter recListAdapter = (SimpleAdapter) listView.getAdapter();
			if (recListAdapter != null) {
				recListAdapter.notifyDataSetInvalidated();
			}
		}
		if (listItems != null) {
			listItems.clear();
		}
	}

	public HashMap<String, Integer> resetCharIndexMap() {
		// Reuses the existing map object, so onCreate's assignment and later calls all refer to
		// the same instance. Every CHAR_LIST entry and "#" is set to -1, meaning not yet found,
		// which processCharIndexMap requires before it assigns first positions.
		if (charIndexMap == null) {
			charIndexMap = new HashMap<String, Integer>();
		}
		charIndexMap.clear();
		List<String> ciList = CommonParam.CHAR_LIST();
		for (String c : ciList) {
			charIndexMap.put(c, -1);
		}
		charIndexMap.put("#", -1);
		return charIndexMap;
	}

	/**
	 * Gives each row in listItems an index letter "C" and a flag "C_FLAG" marking the first row
	 * for that letter, and records that row's position in charIndexMap. It assumes
	 * resetCharIndexMap ran first; a stale position would leave a letter's true first row
	 * unmarked. Each info map must hold a String under the key chosen by orderType.
	 */
	public void processCharIndexMap() {
		List<String> ciList = CommonParam.CHAR_LIST();
		int len = listItems.size();
		HashMap<String, Object> listItemData;
		HashMap<String, Object> listItem;
		String chCatalog;
		String title;
		for (int i = 0; i < len; i++) {
			listItem = listItems.get(i);
			listItemData = (HashMap<String, Object>) listItem.get("info");
			title = null;
			// Sorting by botanical name indexes rows by titleEn; any other order indexes them by
			// titlePy.
			if ("1".equals(orderType)) {
				title = (String) listItemData.get("titleEn");
			} else {
				title = (String) listItemData.get("titlePy");
			}
			// Example: a titlePy of "meigui" gives "M", and an empty title gives "#".
			chCatalog = title.length() > 0
					? title.substring(0, 1).toUpperCase(Locale.CHINESE)
					: "#";
			// A first character outside CHAR_LIST, such as a digit, is grouped under "#".
			if (!ciList.contains(chCatalog)) {
				chCatalog = "#";
			}
			// Only the first row for each letter gets C_FLAG true, so the catalog letter shows
			// only above that row. get never returns null here because chCatalog is always a CHAR_LIST
			// entry or "#", and all of those are keys.
			if (charIndexMap.get(chCatalog).intValue() == -1) {
				// The stored position is one more than the row's index in listItems, and
				// the side bar's setSelection uses it as is. For example, a first "B" row at index 3
				// stores 4. The side bar's check allows values up to listItems.size() because of this
				// shift.
				charIndexMap.put(chCatalog, i + 1);
				listItemData.put("C_FLAG", true);
				listItemData.put("C", chCatalog);
			} else {
				listItemData.put("C_FLAG", false);
				listItemData.put("C", chCatalog);
			}
		}
	}

	/**
	 * 创建选择排序的对话框
	 */
	public void makeOrderDialog() {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle("选择排序方式");
		dlgBuilder.setIcon(R.drawable.cat_type_normal);
		dlgBuilder.setCancelable(true);
		// Copies the sort names into the array form that setSingleChoiceItems takes.
		String[] nameArray = new String[orderTypeList.size()];
		int len = orderTypeList.size();
		for (int i = 0; i < len; i++) {
			nameArray[i] = orderTypeList.get(i);
		}

		dlgBuilder.setSingleChoiceItems(nameArray, orderTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A choice made while a search is running is ignored, but the dialog still
						// closes.
						if (!isConnecting) {
							if (listItems.size() > 0) {
								// Scrolls to the top first, because the rows are about to be
								// reloaded in the new order.
								listView.setSelection(0);
							}
							orderTypeIndex = which;
							orderType = "" + orderTypeIndex;
							// The "header" search type sends the request, and false means no
							// pull-to-refresh indicator is forced.
							searchTask = new SearchTask().execute("header", false);
						}
						dialog.cancel();
					}
				});
		dlgBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
		// Looks up the platform's own title and divider views by name after show(), once the
		// dialog content exists. getIdentifier returns 0 when no such id exists, and findViewById
		// may return null, so each tint is skipped in those cases.
		int titleId = dlgBuilder.getContext().getResources()
				.getIdentifier("alertTitle", "id", "android");
		if (titleId != 0) {
			TextView alertTitle = (TextView) dlg.findViewById(titleId);
			if (alertTitle != null) {
				alertTitle.setTextColor(getResources().getColor(R.color.text_color_orange));
			}
		}
		int titleDividerId = dlgBuilder.getContext().getResources()
				.getIdentifier("titleDivider", "id", "android");
		if (titleDividerId != 0) {
			View titleDivider = dlg.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
			}
		}
	}
	
	/**
	 * 异步加载数据任务
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Progress codes passed through publishProgress; only PROGRESS_MAKE_LIST triggers any work
		 * in onProgressUpdate.
		 */
		private static final int PROGRESS_SET_FIELD = 1001;
		private static final int PROGRESS_MAKE_LIST = 1002;
		@Override
		protected void onPreExecute() {
			makeWaitDialog();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Replaced before any adapter exists, so the adapter created in onProgressUpdate is
			// bound to this list object.
			listItems = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> recList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> listItem;
			HashMap<String, Object> info;
			// recList starts empty, so this loop adds nothing and the list starts empty; rows
			// arrive later from SearchTask.
			int len = recList.size();
			for (int index = 0; index < len; index++) {
				listItem = new HashMap<String, Object>();
				info = recList.get(index);
				listItem.put("info", info);
				listItems.add(listItem);
			}
			
			publishProgress(PROGRESS_MAKE_LIST);
			return "success";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progress[0] == PROGRESS_SET_FIELD) {

			} else if (progress[0] == PROGRESS_MAKE_LIST) {
				// On a later run the adapter already exists and only needs a refresh. The setup in
				// the else branch runs only when the list has no adapter yet.
				recListAdapter = (PlantListAdapter) listView.getAdapter();
				if (recListAdapter != null) {
					recListAdapter.notifyDataSetChanged();
				} else{
					// Pulling down starts a search unless the list reports the refresh has ended
					// or a search is already running.
					listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							if (!listView.isRefreshingEnd() && !isConnecting) {
								searchTask = new SearchTask().execute("header", false);
							}
						}
					});
					// Every one of the 16 views is mapped from "info", so each view receives the
					// whole plant map and the view binder picks the field by the view's id.
					recListAdapter = new PlantListAdapter(
							getApplicationContext(),
							listItems,
							R.layout.store_plant_list_item,
							new String[] { "info", "info", "info", "info",
									"info", "info", "info", "info", "info",
									"info", "info", "info", "info", "info",
									"info", "info" },
							new int[] { R.id.catalog, R.id.newsItemImage,
									R.id.newsItemTitle, R.id.newsItemSubtitle,
									R.id.titleCategory, R.id.titleViewTime,
									R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5,
									R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5 });
					listView.setAdapter(recListAdapter);
					// Returning true tells the adapter the view is already bound. Views that are
					// neither TextView nor ImageView return false and get the adapter's default
					// binding.
					recListAdapter.setViewBinder(new PlantListAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data, String textRepresentation) {
							boolean flag = false;
							if (view instanceof TextView) {
								flag = true;
								TextView textView = (TextView) view;
								HashMap<String, Object> info = (HashMap<String, Object>) data;
	
								if (textView.getId() == R.id.newsItemTitle) {
									textView.setText((String) info.get("title"));
								} else if (textView.getId() == R.id.newsItemSubtitle) {
									textView.setText((String) info.get("titleEn"));
								} else if (textView.getId() == R.id.titleCategory) {
									textView.setText((String) info.get("category"));
								} else if (textView.getId() == R.id.titleViewTime) {
									textView.setText((String) info.get("viewtime"));
								} else if (textView.getId() == R.id.catalog) {
									String C = (String) info.get("C");
									// This unboxing relies on processCharIndexMap having set
									// C_FLAG on every row, which SearchTask does before the
									// adapter is notified.
									boolean C_FLAG = (Boolean) info.get("C_FLAG");
									textView.setText(C);
									if (C_FLAG) {
										textView.setVisibility(View.VISIBLE);
									} else {
										textView.setVisibility(View.GONE);
									}
								}
							} else if (view instanceof ImageView) {
								flag = true;
								ImageView imageView = (ImageView) view;
								HashMap<String, Object> info = (HashMap<String, Object>) data;
	
								if (imageView.getId() == R.id.newsItemImage) {
									// With a picture name, the thumbnail is loaded from the upload
									// host as "thumbnail_" plus that name. Without one, the
									// loading_failed drawable is shown directly.
									String imageName = (String) info.get("picture");
									if (CommonUtil.checkNB(imageName)) {
										final ImageLoader imageLoader = ImageLoader.getInstance();
										imageLoader.displayImage("http://" + getString(R.string.url_upload_default) + "/UploadFiles/" + "thumbnail_" + imageName,
												imageView,
												displayImageOptions,
												new ImageLoadingListener() {
													@Override
													public void onLoadingStarted(String imageUri, View view) {
	
													}
													@Override
													public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
														// A failed download shows the loading_failed
														// drawable in place of the thumbnail.
														ImageView imageView = (ImageView) view;
														if (imageView != null) {
															ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed,
																	imageView,
																	displayImageOptions);
														}
													}
													@Override
													public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
														ImageView imageView = (ImageView) view;
														if (loadedImage != null) {
															// Only the first successful display of each URI
															// fades in over 500 ms. Rebinding the same row
															// later, for example after scrolling back, shows the
															// image at once.
															boolean firstDisplay = !displayedImages.contains(imageUri);
															if (firstDisplay) {
																FadeInBitmapDisplayer.animate(imageView, 500);
																displayedImages.add(imageUri);
															}
														} else {
															ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed,
																	imageView,
																	displayImageOptions);
														}
													}
													@Override
													public void onLoadingCancelled(String imageUri, View view) {
	
													}
												}
										);
									} else {
										ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loading_failed,
												imageView,
												displayImageOptions
										);
									}
								} else if (imageView.getId() == R.id.w1) {
									// The five w views form a water scale: a waterValue of N turns
									// dots 1 to N blue and leaves the rest grey. For example, 3
									// gives w1 to w3 blue and w4 and w5 grey, and a missing value
									// counts as 0, so all five are grey.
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
									// The five s views form the same kind of scale for
									// sunshineValue, with yellow lit dots: a value of 2 lights s1
									// and s2 only.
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
							}
							return flag;
						}
					});
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// 取数据时位置偏移一位
							HashMap<String, Object> listItem = (HashMap<String, Object>) parent.getItemAtPosition(position + 1);
							HashMap<String, Object> info = (HashMap<String, Object>) listItem.get("info");
							Bundle data = new Bundle();
							data.putSerializable("plant", info);
							Intent intent = new Intent(StorePlantListActivity.this, StorePlantInfoDetailActivity.class);
							intent.putExtras(data);
							startActivityForResult(intent, 22);
							overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
	
						}
					});
					// The scroll listener only logs state changes and does no other work.
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							Log.d("a@@@scrollState", "" + scrollState);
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
			// Closes the wait dialog opened in onPreExecute and ends any refresh indicator on the
			// list.
			listView.onRefreshComplete();
			
			// The first load from the server starts only when checkNet passes. Otherwise the list
			// stays empty until the user pulls to refresh or picks a sort.
			if (checkNet()) {
				searchTask = new SearchTask().execute("header", false);
			}
		}
	}


	/**
	 * 异步加载任务
	 */
	private class SearchTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_SHOW_INDICATOR = 1001;
		private static final int PROGRESS_HIDE_INDICATOR = 1002;
		private String searchType;
		//当前是否是手动触发的刷新操作
		private boolean manualIndicatorFlag = false;
		private boolean resultFlag = false;
		// Rows read in the background; onPostExecute puts them into listItems on the UI thread.
		private ArrayList<HashMap<String, Object>> loaded;

		@Override
		protected void onPreExecute() {
			makeWaitDialog();
			Log.d("bsearch##########", "#");
			isConnecting = true;
		}

		@Override
		protected String doInBackground(Object... params) {

			searchType = (String) params[0];
			// Callers must pass a search type String and a Boolean. Every call in this class
			// passes "header" and false.
			manualIndicatorFlag = (Boolean) params[1];
			publishProgress(PROGRESS_SHOW_INDICATOR);
			String result = "success";
			// 查询
			if (searchType.equals("header")) {
				DefaultHttpClient upHttpclient = null;
				HttpPost upHttpPost = null;

				// The loop body runs once. Any exception ends it with result "error", and the
				// finally block still aborts the request.
				for (int attempt = 0; attempt < 1; attempt++) {
					try {
						
						upHttpPost = new HttpPost("http://" + getString(R.string.url_upload_default) + "/s_getplantlist.action");
						if (attempt == 0) {
							// The client is created on the first pass only, with a 10-second
							// connection timeout.
							upHttpclient = new DefaultHttpClient();
							// 设置超时
							upHttpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						}
						//设置请求表单
						MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						// Each form field is sent as UTF-8 text. The user id field is added only
						// when a user is logged in and loginUser is set.
						mulentity.addPart("token", new StringBody("YOUR_API_TOKEN", Charset.forName("UTF-8")));
						mulentity.addPart("orderType", new StringBody(orderType, Charset.forName("UTF-8")));
						if (baseApp.isLogged && baseApp.loginUser != null) {
							mulentity.addPart("userId", new StringBody((String) baseApp.loginUser.get("ids"), Charset.forName("UTF-8")));
						}
						// cat's pid picks which single field carries cat's title; for example, a
						// pid of "0020" sends the title as color. A pid that matches none of these
						// sends no category filter.
						String pid = (String) cat.get("pid");
						String title = (String) cat.get("title");
						if ("0010".equals(pid)) {
							mulentity.addPart("categoryApp", new StringBody(title, Charset.forName("UTF-8")));
						} else if ("0020".equals(pid)) {
							mulentity.addPart("color", new StringBody(title, Charset.forName("UTF-8")));
						} else if ("0030".equals(pid)) {
							mulentity.addPart("viewtimeSeason", new StringBody(title, Charset.forName("UTF-8")));
						} else if ("0040".equals(pid)) {
							mulentity.addPart("sunshineValue", new StringBody(title, Charset.forName("UTF-8")));
						} else if ("0050".equals(pid)) {
							mulentity.addPart("waterValue", new StringBody(title, Charset.forName("UTF-8")));
						} else if ("0060".equals(pid)) {
							mulentity.addPart("cold", new StringBody(title, Charset.forName("UTF-8")));
						}
						upHttpPost.setEntity(mulentity);

						HttpResponse upResponse = upHttpclient.execute(upHttpPost);

						// A status other than 200, or a result other than "1" below, leaves loaded
						// null while result stays "success". The list then stays as it was and no
						// error is shown.
						if (upResponse.getStatusLine().getStatusCode() == 200) {
							byte[] respBytes = EntityUtils.toByteArray(upResponse.getEntity());
							upResponse.getEntity().consumeContent();
							String respStr;
							// If the body starts with the three bytes of FileUtil.UTF8BOM, they
							// are skipped so the JSON parser starts at the first real character.
							if (respBytes.length >= 3 && respBytes[0] == FileUtil.UTF8BOM[0] && respBytes[1] == FileUtil.UTF8BOM[1] && respBytes[2] == FileUtil.UTF8BOM[2]) {
								respStr = new String(respBytes, 3, respBytes.length - 3, "UTF-8");
							} else {
								respStr = new String(respBytes, "UTF-8");
							}
							JSONObject respJson = JSONObject.parseObject(respStr);
							String resultStr = respJson.getString("result");
							if ("1".equals(resultStr)) {
								JSONArray data = respJson.getJSONArray("data");
								ArrayList<HashMap<String, Object>> listItems_tmp = new ArrayList<HashMap<String, Object>>();
								int len = data.size();
								for (int index = 0; index < len; index++) {
									HashMap<String, Object> listItem = new HashMap<String, Object>();
									// Each JSON element is re-parsed into a plain HashMap, the
									// type that the view binder casts to and that can be put into
									// a Bundle as Serializable.
									HashMap<String, Object> info = JSONObject.parseObject(data.getJSONObject(index).toJSONString(), HashMap.class);
									listItem.put("info", info);
									listItems_tmp.add(listItem);
								}
								// Rows are only collected here; listItems is changed on the UI
								// thread in onPostExecute, because the adapter reads it there.
								loaded = listItems_tmp;
							}
						}
						upResponse.getEntity().consumeContent();
						break;
					} catch (Exception e) {
						e.printStackTrace();
						result = "error";
					}

					finally {
						// Aborting the request releases its connection whether the call succeeded
						// or threw. The connection manager is then shut down once the loop ends.
						if (upHttpPost != null) {
							upHttpPost.abort();
						}
					}
				}
				if (upHttpclient != null) {
					upHttpclient.getConnectionManager().shutdown();
				}
			}
			// Ends the list's refresh indicator on the UI thread, whatever the outcome of the
			// request.
			publishProgress(PROGRESS_HIDE_INDICATOR);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progress[0] == PROGRESS_SHOW_INDICATOR) {
				// The refreshing indicator is forced only for a manual "header" search. A pull
				// gesture already shows it, and other searches rely on the wait dialog.
				if (manualIndicatorFlag) {
					if (searchType.equals("header")) {
						listView.setRefreshing();
					}
				}
			} else if (progress[0] == PROGRESS_HIDE_INDICATOR) {
				if (searchType.equals("header")) {
					listView.onRefreshComplete();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			unWait();
			if ("success".equals(result)) {
				if (loaded != null) {
					// The order matters: empty the list, reset every letter to -1, add the new
					// rows, then index them. Indexing without the reset would keep earlier
					// positions and leave letters unmarked. The list is changed in place so the
					// adapter keeps seeing it.
					listItems.clear();
					resetCharIndexMap();
					listItems.addAll(loaded);
					processCharIndexMap();
				}
				if (recListAdapter != null) {
					recListAdapter.notifyDataSetChanged();
				}
				Log.d("b#############" + CommonUtil.getDTC(), "加载完成！");
			} else {
				// Any "error" result shows a failure message and leaves the existing rows
				// untouched.
				show("数据加载失败");
			}
			// Cleared last so a new search from the sort dialog or a pull is accepted again.
			isConnecting = false;
		}
	}

}
