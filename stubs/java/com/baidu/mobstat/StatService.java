package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;

/**
 * Stand-in for the analytics SDK, which no registry serves: the app's calls are kept and
 * record nothing.
 */
public class StatService {

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
