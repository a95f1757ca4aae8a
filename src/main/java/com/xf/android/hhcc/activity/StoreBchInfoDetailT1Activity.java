/*
 * Shows a disease or pest entry as the backend's web page by loading bchinfo_appdetail.action for
 * the "itemId" extra in a WebView. The header comes from the "channelName" extra, read with
 * getSerializable, which also returns a plain String that was put with putExtra.
 */
package com.xf.android.hhcc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xf.android.hhcc.R;

/**
 * 病虫害详情：后台的详情网页
 */
public class StoreBchInfoDetailT1Activity extends DbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		actionBar = getSupportActionBar();
		actionBar.hide();

		Bundle data = getIntent().getExtras();
		((TextView) findViewById(R.id.title_text_view)).setText((String) data.getSerializable("channelName"));
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		((WebView) findViewById(R.id.webView)).loadUrl("http://" + getString(R.string.url_upload_default)
				+ "/bchinfo_appdetail.action?itemId=" + data.getString("itemId"));
	}
}
