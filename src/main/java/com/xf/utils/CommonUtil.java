/*
 * Small static helpers for strings, the current time, ids, WeChat transaction tags and pixel
 * sizes, used across the pages.
 */
package com.xf.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具方法
 */
public class CommonUtil {

	/** 当前时间，按给定格式 */
	public static String getDT(String format) {
		return new SimpleDateFormat(format, Locale.CHINESE).format(new Date());
	}

	/** 当前时间，精确到毫秒 */
	public static String getDTC() {
		return getDT("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/** 非空且不只是空白 */
	public static boolean checkNB(String str) {
		// Example: null, "" and "  " are all false, while " a " is true.
		return str != null && str.trim().length() > 0;
	}

	/** null 转为空字符串 */
	public static String N2B(String str) {
		return str == null ? "" : str;
	}

	public static HashMap<String, Object> jsonToMap(JSONObject json) {
		// A shallow copy into a plain HashMap, so nested objects and arrays stay fastjson types.
		return new HashMap<String, Object>(json);
	}

	public static String getUUID() {
		// Gives 32 hex characters: the random UUID without its dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 微信请求的唯一标识 */
	public static String buildTransaction(String type) {
		// Example: type "img" gives "img" followed by the current milliseconds, and null gives the
		// milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and
		// becomes 5, not 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
