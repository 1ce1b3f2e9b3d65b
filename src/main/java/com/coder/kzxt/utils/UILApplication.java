/*
 * Keeps a static reference to the running Application, set in onCreate, and initializes the shared
 * ImageLoader with default settings before any activity starts. addActivity records each opened
 * activity once and skips duplicates.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class UILApplication extends Application {
	private static UILApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static UILApplication getInstance() {
		return instance;
	}

	/** 记录打开的界面 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}
}
