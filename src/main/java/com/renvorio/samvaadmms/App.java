/*
 * Sets up process-wide state when the app starts, and handles login and caught push messages.
 * onCreate builds AppData first and registers itself as brand listener. It then sets up the
 * request queue and the memory and disk image loaders, handing each to AppData so later screens
 * find them ready. Next it registers a receiver for the rebroadcast push action, seeds the zones
 * file and installs the drawer and shortcut target, and it initialises the controllers last. The
 * static welcome flag is set here and cleared by the welcome screen, so the welcome shows at most
 * once per process.
 */
package com.renvorio.samvaadmms;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.renvorio.controllers.OyeController;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaadlib.GcmNotifyObject;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.ShortCutActivity;
import com.renvorio.volley.images.ImageCacheManager;
import com.renvorio.volley.images.ImageDiskCacheManager;
import com.renvorio.volley.images.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application implements AppData.BrandListener {
	static String gcode = "mms";
	static String gid = "5301e5d5bc54b29966000016"; //mms

	/**
	 * Volley Image Loader Cache Settings
	 */
	private static Bitmap.CompressFormat 
		DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int 
		DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided
	
    @Override
    public void onCreate() {
        super.onCreate();
        mShowWelcome = true;
        new AppData(this);
        //set the brand listener
        AppData.setBrandListener(this);
        //initialize app
        AppBrandData.setAppBrandData(gid, gcode);
        /**
         * Initialize RequestManager Queue
         */
        RequestManager.init(this);
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        AppData.setAppCmdRequestQueue(requestQueue);
        
        /**
         * Create the cache for Images
         * use 1/8th of the memory available
         */
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives megabytes, so this converts to bytes: a 64 MB class gives
        // 67,108,864 bytes and the cache below gets 8,388,608 (8 MB).
        int memClass = activityManager.getMemoryClass() * 1024 * 1024;
        int cacheSize = memClass / 8;
        /**
         * Set up the ImageLoader
         * initialize the ImageCache
         */
        ImageCacheManager.getInstance().init(this,
                this.getPackageCodePath()
                , cacheSize
                , DISK_IMAGECACHE_COMPRESS_FORMAT
                , DISK_IMAGECACHE_QUALITY
                , ImageCacheManager.CacheType.MEMORY);
        ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
        AppData.setImageLoader(imageLoader);
        
        ImageDiskCacheManager.getInstance().init(this);
        ImageLoader imageDiskLoader = ImageDiskCacheManager.getInstance().getImageLoader();
        AppData.setImageDiskLoader(imageDiskLoader);
        
        // Matches the action GcmBroadcastReceiver rebroadcasts; priority 2 places this receiver
        // within that ordered broadcast, and the permission argument accepts only senders holding
        // C2D_MESSAGE.
        IntentFilter filter= new IntentFilter("com.renvorio.samvaadlib.message.CATCH");
        filter.addCategory("com.renvorio.samvaad");
        filter.setPriority(2);
        registerReceiver(mBReceiver, filter, Manifest.permission.C2D_MESSAGE, null);
        
        initAppVersionConfig();
        
        /**
         *  Set the custom navigation drawer
         *  add callback code to handle onclick of items 
         */
        BrandNavigationDrawer oMMSDrawer = new BrandNavigationDrawer();
        AppBrandData.setCustomDrawer(oMMSDrawer);
        /**
         * Load the overflow menu vs showing it as text
         */
        OyeUtils.getOverflowMenu(this);
        /**
         * Set the main activity class for shortcut activity to identify
         * the need to add short cut or just bring the app
         */
        ShortCutActivity.setMainActivityClass(BrandWelcomeActivity.class);
        OyeController.initControllers();
    }//onCreate
    
    
    /**
     * Not persisted, so every new process starts with the welcome enabled unless the stored
     * welcomed value is 1.
     */
    private static boolean mShowWelcome;
    
    public static void setShowWelcome(boolean show) {
    	mShowWelcome = show;
    }
    
    public static boolean showWelcome() {
    	return mShowWelcome;
    }
    
    /**
     * Shows a toast for caught push messages while an activity is running
     */
    private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent theIntent) {
            // A toast appears only while some activity is running; the receiver never aborts, so
            // the ordered broadcast carries on either way.
            if(AppData.getRunningActivityContext() != null) {
	            Bundle extras = theIntent.getExtras();
	            GcmNotifyObject pnObject = new GcmNotifyObject(extras);
	            pnObject.showToast();
            }
        }
    };//BroadcastReceiver
    
    /**
     * Reached through AppData.BrandListener: default notification preferences are applied first,
     * then the brand home opens on the posts tab and its result is returned.
     */
    @Override
	public boolean onLoginSuccess(Context context) {
    	AppBrandData.setDefaultNotificationPreferences();
		return AppBrandData.showBrandHome(context, "posts");
	}
    
    /**
     * Load zones data from assets and store in file if no version is stored yet
     */
    private void initAppVersionConfig() {
    	Log.v("App", "initAppVersionConfig");
    	// optString yields an empty string for a missing key, so only an absent or empty version
    	// triggers seeding; once a versioned file is stored the asset is not read again.
    	JSONObject oVersion = OyeUtils.readFromFile("zones_data.txt");
    	String theVersion = oVersion.optString("version"); 
    	if (theVersion==null || theVersion.length()<1) {
    		try {
	    		InputStream fin = getAssets().open("zones.json");
	    		ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Copies in 1024-byte chunks until read returns -1; a 2,500-byte asset takes reads
				// of 1024, 1024 and 452 bytes.
				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = fin.read(buf)) != -1) {
					    out.write(buf, 0, len);
					}
					out.close();
					fin.close();
				} catch (IOException e) {
					Log.e("App0", ""+e.getMessage(), e);
				}
				// A parse failure is only logged, so no file is written and the next start tries
				// again.
				try {
					String theZones = out.toString(); 
					JSONObject theZonesJSON = new JSONObject(theZones);
					OyeUtils.writeToFile("zones_data.txt", theZonesJSON);
				} catch(JSONException e) {
					Log.e("App1", ""+e.getMessage(), e);
				}
    		} catch (IOException e) {
    			Log.e("App2", ""+e.getMessage(), e);
    		}
    	}//updating zones file
    }
}
