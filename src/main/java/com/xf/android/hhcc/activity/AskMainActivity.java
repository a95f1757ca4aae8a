/*
 * Lists questions from s_getbchquestionlist, showing each item's "question" over its "username". A
 * tapped question opens in AskDetailListActivity with request code 14, and meFlag is passed along.
 * With meFlag set, as MeQNAActivity does, the request is limited to the logged-in user's id. The
 * list is fetched again only when the detail page returns 11 with needReload.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;

import java.util.HashMap;

/**
 * 问答：最新的提问，点开进入提问详情
 */
public class AskMainActivity extends ListPageActivity {
	/** true 时只列出登录用户自己的提问 */
	protected boolean meFlag = false;

	public AskMainActivity() {
		super("s_getbchquestionlist", "question", "username");
	}

	@Override
	protected String title() {
		return meFlag ? "我的问答" : "问答";
	}

	@Override
	protected HashMap<String, String> form() {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("rows", "20");
		fields.put("publishtime", "");
		if (meFlag) {
			// Needs a logged-in user whenever meFlag is true.
			fields.put("userId", (String) baseApp.loginUser.get("ids"));
		}
		return fields;
	}

	@Override
	protected void open(HashMap<String, Object> question) {
		Intent intent = new Intent(this, AskDetailListActivity.class);
		intent.putExtra("infoObj", question);
		intent.putExtra("meFlag", meFlag);
		startActivityForResult(intent, 14);
	}

	/** 提问详情返回 11 并要求重新载入 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a plain back press with no change, leaves the list as it is.
		if (resultCode == 11 && data.getBooleanExtra("needReload", false)) {
			reload();
		}
	}
}
