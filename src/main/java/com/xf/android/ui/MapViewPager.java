package com.xf.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 地图页面的 ViewPager
 */
public class MapViewPager extends ViewPager {

	public MapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
