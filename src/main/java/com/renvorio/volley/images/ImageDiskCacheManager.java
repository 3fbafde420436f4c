/*
 * Builds the second image loader, whose decoded bitmaps are kept as PNG files in the app cache dir
 * ("images") so they survive a restart, for pictures loaded through OyeCmdHandler.loadDiskImage.
 */
package com.renvorio.volley.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDiskCacheManager {

	private static ImageDiskCacheManager mInstance;

	private ImageLoader mImageLoader;

	public static ImageDiskCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageDiskCacheManager();
		}
		return mInstance;
	}

	public void init(Context context) {
		FileImageCache cache = new FileImageCache(new File(context.getCacheDir(), "images"),
				CompressFormat.PNG, 100);
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), cache);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/** Keeps each bitmap as a file in one directory, named from the ImageLoader's cache key. */
	private static class FileImageCache implements ImageCache {
		private final File mDir;
		private final CompressFormat mFormat;
		private final int mQuality;

		FileImageCache(File dir, CompressFormat format, int quality) {
			mDir = dir;
			mFormat = format;
			mQuality = quality;
			mDir.mkdirs();
		}

		private File fileForKey(String key) {
			// as Volley's DiskBasedCache: the hash of each half of the key
			int half = key.length() / 2;
			return new File(mDir, String.valueOf(key.substring(0, half).hashCode())
					+ String.valueOf(key.substring(half).hashCode()));
		}

		@Override
		public Bitmap getBitmap(String url) {
			File file = fileForKey(url);
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			try {
				FileOutputStream out = new FileOutputStream(fileForKey(url));
				bitmap.compress(mFormat, mQuality, out);
				out.close();
			} catch (IOException e) {
				Log.e("IDCM", "putBitmap: " + e.getMessage());
			}
		}
	}
}
