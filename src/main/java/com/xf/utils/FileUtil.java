package com.xf.utils;

/**
 * 文件相关常量
 */
public class FileUtil {

	/** UTF-8 文件头 */
	public static final byte[] UTF8BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
}
