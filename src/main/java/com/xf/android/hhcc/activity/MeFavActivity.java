package com.xf.android.hhcc.activity;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我收藏的植物
 */
public class MeFavActivity extends DbActivity {
	private final ArrayList<HashMap<String, Object>> plants = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		actionBar = getSupportActionBar();
		actionBar.hide();

		((TextView) findViewById(R.id.title_text_view)).setText("我的收藏");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		ListView listView = (ListView) findViewById(R.id.infoList);
		adapter = new SimpleAdapter(this, plants, android.R.layout.simple_list_item_2,
				new String[] { "title", "titleEn" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MeFavActivity.this, StorePlantInfoDetailActivity.class);
				intent.putExtra("plant", plants.get(position));
				startActivityForResult(intent, 22);
			}
		});
		new LoadTask().execute();
	}

	/** 详情页返回 11：收藏状态变了，重新载入 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11) {
			new LoadTask().execute();
		}
	}

	private class LoadTask extends AsyncTask<Object, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			makeWaitDialog();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("orderType", "0");
			fields.put("userId", (String) baseApp.loginUser.get("ids"));
			fields.put("favFlag", "1");
			return postForm("s_getplantlist", fields);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			unWait();
			if (json != null && "1".equals(json.getString("result"))) {
				plants.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.size(); i++) {
					plants.add(JSONObject.parseObject(data.getJSONObject(i).toJSONString(), HashMap.class));
				}
				adapter.notifyDataSetChanged();
			} else {
				show("数据加载失败");
			}
		}
	}
}
