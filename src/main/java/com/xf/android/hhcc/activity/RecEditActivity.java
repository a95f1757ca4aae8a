/*
 * Asks for a marker name and hands it back. A non-blank name finishes the page with result 19 and
 * the text in the "title" extra, while a blank one shows a dialog and keeps the page open. Nothing
 * is stored here, so the caller must read the extra.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;

/**
 * 标记详情：填写标记名称，保存时返回 19 和 title
 */
public class RecEditActivity extends DbActivity {
	private EditText titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rec_edit);
		actionBar = getSupportActionBar();
		actionBar.hide();

		((TextView) findViewById(R.id.title_text_view)).setText("新建标记");
		titleTv = (EditText) findViewById(R.id.titleTv);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is returned as typed, surrounding spaces included; checkNB trims only
				// for the blank test.
				String title = titleTv.getText().toString();
				if (!CommonUtil.checkNB(title)) {
					makeAlertDialog("请输入标记名称！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("title", title);
					setResult(19, intent);
					goBack();
				}
			}
		});
	}
}
