package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in for the image loader of an utility library that no registry serves: the members the
 * app calls, with the loading handed on to Universal Image Loader (initialised by the app).
 */
public class BitmapUtils {
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	/** Universal Image Loader keeps its own cache ages, so the expiry is not used. */
	public BitmapUtils configDefaultCacheExpiry(long defaultExpiry) {
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(memoryCacheEnabled)
				.bitmapConfig(defaultDisplayConfig.getBitmapConfig()).build();
		ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callBack.onLoadCompleted(container, uri, loadedImage, defaultDisplayConfig, BitmapLoadFrom.URI);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, uri, null);
			}
		});
	}
}
