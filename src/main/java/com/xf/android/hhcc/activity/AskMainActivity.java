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
import com.xf.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问答：最新的提问，点开进入提问详情
 */
public class AskMainActivity extends DbActivity {
	/** true 时只列出登录用户自己的提问 */
	protected boolean meFlag = false;
	private final ArrayList<HashMap<String, Object>> questions = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		actionBar = getSupportActionBar();
		actionBar.hide();

		((TextView) findViewById(R.id.title_text_view)).setText(meFlag ? "我的问答" : "问答");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		ListView listView = (ListView) findViewById(R.id.infoList);
		adapter = new SimpleAdapter(this, questions, android.R.layout.simple_list_item_2,
				new String[] { "question", "username" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AskMainActivity.this, AskDetailListActivity.class);
				intent.putExtra("infoObj", questions.get(position));
				intent.putExtra("meFlag", meFlag);
				startActivityForResult(intent, 14);
			}
		});
		new LoadTask().execute();
	}

	/** 提问详情返回 11 并要求重新载入 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11 && data.getBooleanExtra("needReload", false)) {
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
			fields.put("rows", "20");
			fields.put("publishtime", "");
			if (meFlag) {
				fields.put("userId", (String) baseApp.loginUser.get("ids"));
			}
			return postForm("s_getbchquestionlist", fields);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			unWait();
			if (json != null && "1".equals(json.getString("result"))) {
				questions.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.size(); i++) {
					questions.add(CommonUtil.jsonToMap(data.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				show("数据加载失败");
			}
		}
	}
}
