/*
 * Lists the logged-in user's favourite plants from s_getplantlist, showing title over titleEn, and
 * opens a tapped plant in StorePlantInfoDetailActivity with request code 22. A return code of 11
 * from there triggers a reload, since the favourite state may have changed.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;

import java.util.HashMap;

/**
 * 我收藏的植物
 */
public class MeFavActivity extends ListPageActivity {

	public MeFavActivity() {
		super("s_getplantlist", "title", "titleEn");
	}

	@Override
	protected String title() {
		return "我的收藏";
	}

	@Override
	protected HashMap<String, String> form() {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("orderType", "0");
		// Needs a logged-in user, because loginUser must be non-null when the list loads.
		fields.put("userId", (String) baseApp.loginUser.get("ids"));
		fields.put("favFlag", "1");
		return fields;
	}

	@Override
	protected void open(HashMap<String, Object> plant) {
		Intent intent = new Intent(this, StorePlantInfoDetailActivity.class);
		intent.putExtra("plant", plant);
		// The result code alone decides the reload; the request code is not checked.
		startActivityForResult(intent, 22);
	}

	/** 详情页返回 11：收藏状态变了，重新载入 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11) {
			reload();
		}
	}
}
