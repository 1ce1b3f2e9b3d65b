/*
 * Thin wrapper that sends verbose messages to Android's Log under the given tag.
 */
package com.coder.kzxt.utils;

import android.util.Log;

public class L {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
