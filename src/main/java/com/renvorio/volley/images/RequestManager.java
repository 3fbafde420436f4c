/*
 * Holds the app's single Volley request queue: an HTTP disk cache in the app cache dir in front of
 * a HttpURLConnection network stack. App.onCreate calls init once; commands and images share it.
 */
package com.renvorio.volley.images;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestManager {
	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static void init(Context context) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
