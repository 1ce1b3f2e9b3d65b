/*
 * App-wide values: whether the device runs API 11 or later, one cached thread pool that adds
 * threads on demand and reuses idle ones, and two external-storage directories whose paths are
 * fixed when the class loads.
 */
package com.coder.kzxt.utils;

import android.os.Build;
import android.os.Environment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Constants {
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	/** 异步任务的线程池 */
	public static final Executor exec = Executors.newCachedThreadPool();
	/** 个人中心头像背景图片的目录 */
	public static final String BG_PIC_URL = Environment.getExternalStorageDirectory() + "/kzxt/bg/";
	/** 推广二维码图片的目录 */
	public static final String CODE_PIC_URL = Environment.getExternalStorageDirectory() + "/kzxt/code/";
}
