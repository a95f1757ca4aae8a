/*
 * Static values shared across the app: infoConfig, filled from the sysconfig table when BaseApp
 * starts, and CHAR_LIST, which returns a fresh, changeable A–Z list on every call.
 */
package com.xf.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局参数
 */
public class CommonParam {

	/** sysconfig 表中的设置，应用启动时载入 */
	public static HashMap<String, Object> infoConfig = new HashMap<String, Object>();

	/** 索引字母 A–Z */
	public static List<String> CHAR_LIST() {
		List<String> list = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			list.add(String.valueOf(c));
		}
		return list;
	}
}
