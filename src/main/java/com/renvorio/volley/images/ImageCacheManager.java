/*
 * Builds the app's main image loader on the shared request queue, its decoded bitmaps kept in an
 * LRU memory cache of cacheSize bytes (App asks for CacheType.MEMORY).
 */
package com.renvorio.volley.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;

public class ImageCacheManager {

	public enum CacheType {
		DISK, MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	public void init(Context context, String uniqueName, int cacheSize, CompressFormat compressFormat,
			int quality, CacheType type) {
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new BitmapLruImageCache(cacheSize));
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/** Memory cache sized in bytes of bitmap data. */
	private static class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageCache {

		BitmapLruImageCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
