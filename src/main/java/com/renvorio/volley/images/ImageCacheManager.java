/*
 * Builds the app's main image loader on the shared request queue. With CacheType.MEMORY decoded
 * bitmaps are kept in an LRU cache of cacheSize bytes; with DISK they are written as files under
 * the app cache dir (uniqueName) in the given format and quality.
 */
package com.renvorio.volley.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.io.File;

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
		ImageCache cache;
		if (type == CacheType.DISK) {
			cache = new ImageDiskCacheManager.FileImageCache(new File(context.getCacheDir(), uniqueName),
					compressFormat, quality);
		} else {
			cache = new BitmapLruImageCache(cacheSize);
		}
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), cache);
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
