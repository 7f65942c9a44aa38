package com.dormevio.zhiyue.android.utils;

public class BuildConfig {
	public static boolean DEBUG = Boolean.parseBoolean("false");
}
