/*
 * A plain SimpleAdapter under its own name: the constructor passes everything through, and rows
 * are filled by SimpleAdapter's key-to-view mapping or the page's ViewBinder.
 */
package com.xf.android.hhcc.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 提问详情列表的适配器，各项由页面的 ViewBinder 绑定
 */
public class AskDetailListAdapter extends SimpleAdapter {

	public AskDetailListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
