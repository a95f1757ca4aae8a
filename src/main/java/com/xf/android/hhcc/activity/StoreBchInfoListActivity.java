/*
 * Shows one plant's diseases and pests. The plant map arrives in the "plant" extra and its "title"
 * becomes the header. Two StroeBchInfoChannelT1Fragment instances are placed in diseaseFrame and
 * pestFrame, with channel ids "0" and "1".
 */
package com.xf.android.hhcc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.xf.android.hhcc.R;

import java.util.HashMap;

/**
 * 一种植物的病害和虫害
 */
public class StoreBchInfoListActivity extends DbActivity {
	HashMap<String, Object> plant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_bch_info_list);
		actionBar = getSupportActionBar();
		actionBar.hide();

		plant = (HashMap<String, Object>) getIntent().getExtras().getSerializable("plant");
		((TextView) findViewById(R.id.title_text_view)).setText((String) plant.get("title"));
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		// Added only on first creation; after a recreation the fragment manager restores both, and
		// adding them again would stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.diseaseFrame, channel("0", "病害"))
					.add(R.id.pestFrame, channel("1", "虫害")).commit();
		}
	}

	/**
	 * Builds one fragment with its channel id and name as arguments, for example cid "1" with 虫害
	 * for pests; arguments survive recreation.
	 */
	private Fragment channel(String cid, String cname) {
		Fragment fragment = new StroeBchInfoChannelT1Fragment();
		Bundle data = new Bundle();
		data.putString("cid", cid);
		data.putString("cname", cname);
		fragment.setArguments(data);
		return fragment;
	}
}
