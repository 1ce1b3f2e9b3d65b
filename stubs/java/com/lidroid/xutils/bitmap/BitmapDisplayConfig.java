package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in (see BitmapUtils): how a loaded picture is decoded.
 */
public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
