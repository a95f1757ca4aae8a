/*
 * Shows a pull-to-refresh list of one channel's items for the host StoreBchInfoListActivity,
 * loaded from the server's s_getbchinfolist.action endpoint. Once the activity is created,
 * MainTask makes an empty listItems. It then installs the adapter, view binder and listeners on
 * the UI thread, and starts SearchTask when activity.checkNet() returns true. SearchTask posts the
 * plant id and channel id, parses the JSON rows in the background and swaps them into listItems on
 * the UI thread. The isConnecting flag, set and cleared by SearchTask, stops a pull-down from
 * starting a second request while one runs, and onDestroy cancels both tasks.
 */
package com.xf.android.hhcc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xf.android.hhcc.R;
import com.xf.android.hhcc.adapter.BchInfoListAdapter;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import eu.erikw.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@SuppressLint("DefaultLocale")
public class StroeBchInfoChannelT1Fragment extends Fragment {
	/**
	 * Host activity, cast in onCreate; the tasks call its wait dialog, network check and message
	 * methods and read its plant map.
	 */
	private StoreBchInfoListActivity activity;

	/**
	 * Channel id from the fragment arguments; sent as the type field, and when it is "0" the
	 * detail screen gets 病害 as its channel name, otherwise 虫害.
	 */
	private String cid;
	private String cname;
	

	private PullToRefreshListView listView;
	private BchInfoListAdapter recListAdapter;
	/**
	 * Rows shown by the list; each row is a map holding one "info" map with ids, title and
	 * picture. It is handed to the adapter when that is built, so SearchTask refills it rather
	 * than replacing it.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a StoreBchInfoListActivity; any other activity makes this cast throw
		// ClassCastException.
		activity = (StoreBchInfoListActivity) getActivity();
		
		Bundle data = getArguments();// 获得从activity中传递过来的值
		// The creator must set arguments; with none, data is null and this line throws.
		cid = data.getString("cid");
		cname = data.getString("cname");
	}

	@Override
	public void onPause (){

		super.onPause();
	}
	@Override
	public void onResume (){

		super.onResume();
	}
	@Override
	public void onDestroy (){
		// Cancelled tasks skip onPostExecute, so a request that finishes after destruction no
		// longer updates the list or the host; a task never started is null and skipped.
		if(mainTask!=null){
			mainTask.cancel(true);
		}
		if(searchTask!=null){
			searchTask.cancel(true);
		}		
		super.onDestroy();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout rootLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_bch_info_t1, container, false);

		// Both tasks read listView; it is already set when they run because onActivityCreated,
		// which starts MainTask, comes after onCreateView.
		listView = (PullToRefreshListView) rootLayout.findViewById(R.id.infoList);

		return rootLayout;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starting here rather than in onCreate means listView and the host activity are both in
		// place when onPreExecute runs.
		mainTask = new MainTask().execute();

	}

	private class MainTask extends AsyncTask<Object, Integer, String> {
		/**
		 * SearchTask reuses the number 1001 for its own code; no clash, since each task receives
		 * only its own progress calls.
		 */
		private static final int PROGRESS_MAKE_LIST = 1001;

		@Override
		// 等待处理
		protected void onPreExecute() {
			// Opens the host's wait dialog and the list's refresh header; onPostExecute closes
			// both.
			activity.makeWaitDialog();
			listView.setRefreshing();
			listView.setFooterListEnd();

		}

		@Override
		protected String doInBackground(Object... params) {

			// A fresh list is made on each run, so the adapter built below is bound to this
			// instance, which SearchTask later fills.
			listItems = new ArrayList<HashMap<String, Object>>();

			// recList is created empty, so the loop below adds no rows and the list stays empty
			// until SearchTask returns data.
			ArrayList<HashMap<String, Object>> recList = new ArrayList<HashMap<String, Object>>();

			int len = recList.size();

			for (int index = 0; index < len; index++) {
				HashMap<String, Object> listItem = new HashMap<String, Object>();

				HashMap<String, Object> info = recList.get(index);
				listItem.put("info", info);

				listItems.add(listItem);

			}

			// The adapter and listeners must be created on the UI thread, so that work is passed
			// to onProgressUpdate.
			publishProgress(PROGRESS_MAKE_LIST);

			return "success";
		}

		protected void onProgressUpdate(Integer... progress) {
			if (progress[0] == PROGRESS_MAKE_LIST) {

				// An existing adapter means setup already ran; only a refresh is done, and the
				// listeners are not attached a second time.
				recListAdapter = (BchInfoListAdapter) listView.getAdapter();

				if (recListAdapter != null) {
					recListAdapter.notifyDataSetChanged();
				} else {
					/*
				 * 通过setOnRefreshListener对监听PullToRefreshListView的状态改变，监听 到用户的下拉操作相应操作，在后台获取数据，结束后，
				 * 调用onRefreshComplete()方法 通知界面下拉框消失
				 */
					listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// A pull-down starts a header search only when the list is not at its
						// refresh end and no SearchTask is running, so requests never overlap.
						if (!listView.isRefreshingEnd()
								&& !isConnecting ) {

							searchTask = new SearchTask().execute("header",
									false);
						}
					}
					});
					// 为ListView设置数据集合
					recListAdapter = new BchInfoListAdapter(activity.getApplicationContext(),
						listItems, R.layout.cat_list_item,
						new String[] { "info", "info" }, new int[] {
								R.id.newsItemImage, R.id.newsItemTitle });

				listView.setAdapter(recListAdapter);
				// Both from-keys are "info", so the image view and the title view each receive the
				// same info map and take their own field from it.
				recListAdapter.setViewBinder(new BchInfoListAdapter.ViewBinder() {
					// 实现数据与视图的绑定

					@Override
					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						// isBind becomes true for any TextView or ImageView, including a TextView
						// other than the title, which is then left unchanged.
						boolean isBind = false;
						if (view instanceof TextView) {
							TextView textView = (TextView) view;
							HashMap<String, Object> info = (HashMap<String, Object>) data;
							if (textView.getId() == R.id.newsItemTitle) {

								textView.setText((String) info
										.get("title"));
							}
							isBind = true;
						} else if (view instanceof ImageView) {
							ImageView imageView = (ImageView) view;
							String imageName = (String) ((HashMap<String, Object>) data)
									.get("picture");

							if (CommonUtil.checkNB(imageName)) {
								ImageLoader imageLoader = ImageLoader.getInstance();
								imageLoader
										.displayImage(
												"http://"+getString(R.string.url_upload_default)
														+ "/UploadFiles/thumbnail_"
														+ imageName,
												imageView, displayImageOptions,
												new ImageLoadingListener() {
													@Override
													public void onLoadingStarted(
															String imageUri,
															View view) {

													}

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {

														// A failed load replaces the picture with the
														// bundled loading_failed drawable, loaded through
														// the same ImageLoader.
														ImageView imageView = (ImageView) view;
														ImageLoader imageLoader = ImageLoader.getInstance();
														imageLoader.displayImage(
																"drawable://"
																		+ R.drawable.loading_failed,
																imageView,
																displayImageOptions);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view,
							Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (loadedImage != null) {
							// displayedImages is static and shared by every instance, so each URI
							// fades in over 500 ms only the first time it is shown; later rebinds
							// show it at once.
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(
										imageView, 500);
								displayedImages.add(imageUri); // 将图片的URI添加到共享集合中
							}
						} else {
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.displayImage(
									"drawable://"
											+ R.drawable.loading_failed,
									imageView, displayImageOptions);
						}

					}

					@Override
					public void onLoadingCancelled(
							String imageUri, View view) {
					}
					});
					}

					isBind = true;
					}
					return isBind;
					}

					});
					listView.setOnItemClickListener(
					// 为ListView的列表项的单击事件绑定事件监听器
					new AdapterView.OnItemClickListener() {
					@Override
				
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						HashMap<String, Object> info = (HashMap<String, Object>) ((HashMap<String, Object>) parent
								.getItemAtPosition(position + 1)).get("info");
						
						// 创建一个Bundle对象
						Bundle data = new Bundle();
						// cid "0" sends 病害 as the channel name and any other cid sends 虫害; the
						// row's ids value becomes itemId.
						data.putSerializable("channelName", "0".equals(cid)?"病害":"虫害");
						data.putString("itemId", (String) info.get("ids"));

						Intent intent = new Intent(activity, StoreBchInfoDetailT1Activity.class);
						intent.putExtras(data);
						
						startActivity(intent);
						// Called right after startActivity so the switch uses the slide-left
						// animations instead of the default.
						activity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
					}

					});

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Scrolling is only logged; onScroll does nothing.
						Log.d("a@@@scrollState", "" + scrollState);
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						}
						});
				}
			}
		}

		/*
		 * 在doInBackground(Params...)方法执行完之后 运行于UI主线程。
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(String result) {
			// Closes what onPreExecute opened, then loads data only when the host reports a
			// network connection; otherwise the list stays empty.
			activity.unWait();
			listView.onRefreshComplete();
			
			if (activity.checkNet()) {

				searchTask = new SearchTask().execute("header",false);
			}
		}

	}
	
	/**
	 * Invalidates the adapter before emptying listItems so the list stops drawing rows that are
	 * about to go; fields still null, as before onCreateView, are skipped.
	 */
	public void resetListData() {
		if (listView != null) {
			SimpleAdapter recListAdapter = (SimpleAdapter) listView.getAdapter();
			if (recListAdapter != null) {
				recListAdapter.notifyDataSetInvalidated();
			}

		}
		if (listItems != null) {
			listItems.clear();
		}
	}

	private class SearchTask extends AsyncTask<Object, Integer, String> {
		/**
		 * From params[0]; only "header" sends a request.
		 */
		private String searchType;
		private static final int PROGRESS_SHOW_INDICATOR = 1001;
		private static final int PROGRESS_HIDE_INDICATOR = 1002;
		/**
		 * From params[1]; when true the refresh header is shown as the search starts. Both calls
		 * in this file pass false.
		 */
		private boolean manualIndicatorFlag = false;
		// Rows read in the background; onPostExecute puts them into listItems on the UI thread.
		private ArrayList<HashMap<String, Object>> loaded;

		private boolean resultFlag = false;

		@Override
		protected void onPreExecute() {

			Log.d("bsearch##########", "#");

			// Set on the UI thread before the background work begins, so a pull-down during the
			// request sees it and does not start another.
			isConnecting = true;

		}

		@Override
		protected String doInBackground(Object... params) {

			// Callers must pass a String and a Boolean; a missing or wrongly typed argument throws
			// here, outside the try block below.
			searchType = (String) params[0];
			manualIndicatorFlag = (Boolean) params[1];

			publishProgress(PROGRESS_SHOW_INDICATOR);
			String result = "success";

			String type = cid;
			// activity.plant must hold an "id" String, which is sent as the plantId field.
			String plantId = (String) activity.plant.get("id");

			if (searchType.equals("header")) {

				HttpPost upHttpPost = null;
				DefaultHttpClient upHttpclient = null;
				int retriedUpCount = 0;
				try {
					Log.d("@@@@@@@@@@@@@@@@@@@@HEADER", "@@@@@@@@@@@@@@@@@@");
					upHttpPost = new HttpPost("http://"+getString(R.string.url_upload_default)
							+ "/s_getbchinfolist.action");
					// retriedUpCount is 0 at this point, so each run creates its own client; the
					// 10000 ms limit applies only to opening the connection.
					if (retriedUpCount == 0) {
						upHttpclient = new DefaultHttpClient();
						upHttpclient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT,
								10000);
					}

					MultipartEntity mulentity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					mulentity.addPart("token", new StringBody("YOUR_API_TOKEN", Charset
							.forName("UTF-8")));
					mulentity.addPart("plantId", new StringBody(plantId, Charset
							.forName("UTF-8")));
					mulentity.addPart("type", new StringBody(type, Charset
							.forName("UTF-8")));

					upHttpPost.setEntity(mulentity);

					HttpResponse upResponse = upHttpclient
							.execute(upHttpPost);

					byte[] respBytes = null;
					String respStr = null;

					// A status other than 200 leaves the rows untouched yet still ends in
					// "success", because result changes only in the catch.
					if (upResponse.getStatusLine().getStatusCode() == 200) {
						respBytes = EntityUtils.toByteArray(upResponse
								.getEntity());
						upResponse.getEntity().consumeContent();

						// 去掉开头的UTF-8 BOM
						if (respBytes.length < 3
								|| respBytes[0] != FileUtil.UTF8BOM[0]
								|| respBytes[1] != FileUtil.UTF8BOM[1]
								|| respBytes[2] != FileUtil.UTF8BOM[2]) {
							// Bodies shorter than three bytes, or not starting with the three
							// bytes of FileUtil.UTF8BOM, are decoded whole.
							respStr = new String(respBytes,
									"UTF-8");
						} else {
							// For example, a 10-byte body that starts with those bytes is decoded
							// from offset 3, giving 7 bytes.
							respStr = new String(respBytes, 3,
									(respBytes.length - 3),
									"UTF-8");
						}
						Log.d("##", "#" + respStr);

						JSONObject respJson = JSONObject
								.parseObject(respStr);
						
						String resultStr = respJson.getString("result");
						// Rows are replaced only when result is "1"; any other value leaves loaded
						// null, so onPostExecute keeps the current rows and still reports success.
						if ("1".equals(resultStr)) {
							JSONArray data = respJson
									.getJSONArray("data");
							
							// Rows are collected here first and handed to onPostExecute, which
							// puts them into listItems on the UI thread.
							ArrayList<HashMap<String, Object>> parsedItems = new ArrayList<HashMap<String, Object>>();

							int len = data.size();

							for (int index = 0; index < len; index++) {
								HashMap<String, Object> listItem = new HashMap<String, Object>();

								HashMap<String, Object> info = new HashMap<String, Object>();
								JSONObject json = data
										.getJSONObject(index);

								// Each row keeps only ids, title and picture, the fields read by
								// the binder and the click handler.
								info.put("ids", json.getString("ids"));
								info.put("title", json.getString("title"));
								info.put("picture", json
										.getString("picture"));

								listItem.put("info", info);

								parsedItems.add(listItem);

							}

							loaded = parsedItems;
						} 
					}
					upResponse.getEntity().consumeContent();

				} catch (Exception e1) {
					e1.printStackTrace();
					// Any failure in the request or parsing, including malformed JSON, reports
					// "error" so onPostExecute shows the failure message.
					result = "error";
				} finally {
					// Runs on every path; it aborts the request and shuts down this run's client
					// so its connections are released.
					if (upHttpPost != null) {
						upHttpPost.abort();
					}
					if (upHttpclient != null) {
						upHttpclient.getConnectionManager().shutdown();
					}
				}
			}

			// Published even after an error, so a refresh header opened by a pull-down is always
			// closed.
			publishProgress(PROGRESS_HIDE_INDICATOR);

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progress[0] == PROGRESS_SHOW_INDICATOR) {

				if (manualIndicatorFlag){
					if(searchType.equals("header")){
						listView.setRefreshing();
					} 
					 

				}

			} else if (progress[0] == PROGRESS_HIDE_INDICATOR) {
				if(searchType.equals("header")){
					listView.onRefreshComplete();
					
				} 
				
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// On "error" listItems keeps its old rows.
			if ("success".equals(result)) {
				if (loaded != null) {
					// Cleared in place rather than replaced because the adapter holds this list.
					listItems.clear();
					listItems.addAll(loaded);
				}
				if(recListAdapter!=null){
					recListAdapter.notifyDataSetChanged();
				}
				Log.d("b#############"+CommonUtil.getDTC(), "加载完成！") ;
			}else{
				activity.show("数据加载失败");
			}
			// Cleared after success and failure alike so the next pull-down can start a request.
			isConnecting = false;
		}

	}
	
	/**
	 * Kept so onDestroy can cancel them; searchTask holds only the most recent search.
	 */
	AsyncTask<Object, Integer, String> mainTask;
	AsyncTask<Object, Integer, String> searchTask;
	/**
	 * Used only on the UI thread: set in SearchTask.onPreExecute, cleared in its onPostExecute and
	 * read by the refresh listener.
	 */
	boolean isConnecting = false;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	

	/**
	 * Static and synchronized, so it outlives each fragment and is shared by every instance; this
	 * file only adds entries to it.
	 */
	public static List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	// 默认图片配置
	DisplayImageOptions displayImageOptions;

}
