/*
 * Shows one picture across the page: the "title" extra becomes the header and the "imageUri" extra
 * goes to the shared ImageLoader that BaseApp initialised at start. The loader fetches and sets
 * the image asynchronously, so the view is empty until it arrives.
 */
package com.xf.android.hhcc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xf.android.hhcc.R;

/**
 * 查看一张图片的原图
 */
public class ShowImageCacheActivity extends DbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		actionBar = getSupportActionBar();
		actionBar.hide();

		Bundle data = getIntent().getExtras();
		((TextView) findViewById(R.id.title_text_view)).setText(data.getString("title"));
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		ImageLoader.getInstance().displayImage(data.getString("imageUri"), (ImageView) findViewById(R.id.imageView));
	}
}
