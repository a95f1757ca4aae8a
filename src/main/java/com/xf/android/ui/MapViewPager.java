/*
 * A ViewPager that treats any MapView under the touch as scrollable, so a horizontal drag that
 * starts on the map moves the map instead of turning the page.
 */
package com.xf.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.map.MapView;

/**
 * 地图页面的 ViewPager：从地图上开始的手势留给地图
 */
public class MapViewPager extends ViewPager {

	public MapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return v instanceof MapView || super.canScroll(v, checkV, dx, x, y);
	}
}
