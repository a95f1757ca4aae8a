/*
 * Base class for list pages. The subclass constructor names the backend action and the two item
 * keys shown as the first and second line, and the subclass supplies title(), form() and open().
 * onCreate builds the page and calls reload(), which starts a LoadTask. The task calls postForm
 * with form() in the background; on success it replaces items with the reply's "data" array and
 * refreshes the adapter. Subclasses call reload again when their detail pages report a change.
 */
package com.xf.android.hhcc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从后台载入的简单列表页：每项两行文字，点一项打开它的详情
 */
public abstract class ListPageActivity extends DbActivity {
	/**
	 * The adapter's backing list; it is changed only on the UI thread in onPostExecute, and the
	 * same instance is kept so the adapter sees every update.
	 */
	protected final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private final String action;
	private final String[] keys;
	private SimpleAdapter adapter;

	protected ListPageActivity(String action, String textKey, String subtextKey) {
		this.action = action;
		// Order matters: textKey fills text1 and subtextKey fills text2.
		keys = new String[] { textKey, subtextKey };
	}

	protected abstract String title();

	/** 请求后台时提交的字段 */
	protected abstract HashMap<String, String> form();

	/**
	 * Receives the tapped item's map exactly as it was loaded from the server.
	 */
	protected abstract void open(HashMap<String, Object> item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		actionBar = getSupportActionBar();
		actionBar.hide();

		((TextView) findViewById(R.id.title_text_view)).setText(title());
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		ListView listView = (ListView) findViewById(R.id.infoList);
		adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2, keys,
				new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});
		// The first load starts once the views exist; form() can use baseApp because
		// super.onCreate has already set it.
		reload();
	}

	protected void reload() {
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Object, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			makeWaitDialog();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			// form() is called here on the background thread, so overrides must not touch views.
			return postForm(action, form());
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			unWait();
			// Only a result of "1" counts; on failure the previous items stay on screen.
			if (json != null && "1".equals(json.getString("result"))) {
				// Cleared first so that a reload replaces the rows rather than appending to them.
				items.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.size(); i++) {
					items.add(CommonUtil.jsonToMap(data.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				show("数据加载失败");
			}
		}
	}
}
