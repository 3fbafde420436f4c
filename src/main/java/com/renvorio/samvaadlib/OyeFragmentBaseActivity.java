/*
 * Base activity that ties each screen to the sign-in state and forwards intent, restart and back
 * events to the hosted list fragment. Subclasses call onNewIntentOrCreate or
 * verifyAccessToNotification before building their screen, and a false result means the app was
 * restarted or the login screen was launched. The two static flags are shared by every instance:
 * onCreate resets them, and triggerToRegisterForPushNotification sets the push flag. onResume and
 * onPause register and clear this activity as AppData's running context. onBackPressed first
 * closes an open drawer, then asks the fragment, and only then falls back to the default
 * behaviour.
 */
package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.ui.OyeFragmentList;

import java.lang.reflect.Method;

@SuppressLint("InlinedApi")
public abstract class OyeFragmentBaseActivity extends OyeFragmentMenuActivity {

	/**
	 * Static, so one value is shared by every activity of this class. It is set by
	 * triggerToRegisterForPushNotification and reset to false by each onCreate.
	 */
	private static boolean mRegisterForPushNotification = false;
	/**
	 * Set to true in each onCreate. While true, onNewIntentOrCreate restarts the app when the user
	 * is not signed in.
	 */
	private static boolean mVerifyAccess;
	/**
	 * Holds the runtime subclass's simple name, not this base class's name.
	 */
	public final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mRegisterForPushNotification = false;
		mVerifyAccess = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() would still return the intent that first started the
		// activity, and the extras read below would be stale.
		setIntent(intent);
		Log.v("OFBA", "onNewIntent");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Falls back to false when the bundle exists but lacks the key.
			mCreateParentForUpNavigation = bundle.getBoolean("createParentForUpNavigation", false);
			Log.v("OFBA:onNewIntent()", "WITH EXTRAS");
		} else {
			Log.v("OFBA:onNewIntent()", "WHY !!! NO EXTRAS");
		}

		// Only list fragments get the re-entry callback; a null or other fragment is just logged.
		if (mFragment instanceof OyeFragmentList) {
			Log.v("OFBA - calling on OyeFragmentList1", "onNewIntentOrCreate()");
			((OyeFragmentList) mFragment).onNewIntentOrCreate();
		} else if (mFragment == null) {
			Log.e("OFBA - ERROR!!!", "Fragment is NULL");
		} else {
			Log.e("OFBA - ERROR!!!", "mFragment NOT AN instanceof OyeFragmentList : " + mFragment.getClass().getName());
		}
	}

	/**
	 * Returns false after triggering an app restart, so the caller should stop setting up the
	 * screen. Push registration happens only when no restart is needed and the shared flag was set
	 * earlier.
	 */
	protected boolean onNewIntentOrCreate() {
		// Assume that by default, the child activity will be shown.
		boolean continueProcess = true;

		Log.v("OFBA", "onNewIntentOrCreate");

		/*
		 * Verify access to the session before showing the activity. If the
		 * process could not be verified and the app was restarted, then return
		 * false.
		 */
		if (mVerifyAccess && !AppData.isSignedIn()) {
			Log.w("OFBA", "Restart App");
			AppData.restartApp(this);
			continueProcess = false;
		} else if (mRegisterForPushNotification) {
			AppData.registerForPushNotification(this);
		}

		return continueProcess;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("OFBA:onStart()", "...");
	}

	/**
	 * Registers right away whatever the argument is. The stored flag makes later
	 * onNewIntentOrCreate calls register again.
	 */
	protected void triggerToRegisterForPushNotification(boolean activityInFront) {
		mRegisterForPushNotification = activityInFront;
		AppData.registerForPushNotification(this);
	}

	@Override
	protected void onRestart() {
		Log.v("OFBA", "On Restart");
		super.onRestart();

		if (!AppData.isSignedIn()) {
			// The communities screen is kept; every other activity is finished.
			String className = this.getClass().getSimpleName();

			// The match is on the simple class name. When signed out, every other activity
			// finishes and skips the fragment restart below.
			if (className != null && !className.equals("CommunitiesActivity")) {
				Log.e("OFBA: onRestart", "FINISHing activity: " + className);
				finish();

				return;
			}
		}

		if (mFragment instanceof OyeFragmentList) {
			((OyeFragmentList) mFragment).onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("OFBA", "On Resume");

		// Paired with onPause, which sets this back to null, so AppData references the activity
		// only while it is in the foreground.
		AppData.setRunningActivityContext(this);
	}

	@SuppressLint("InlinedApi")
	protected boolean verifyAccessToNotification() {
		// Assume that by default, the child activity will be shown.
		boolean continueProcess = true;

		/*
		 * Verify access to the session before showing the activity. If the
		 * user is not signed in, the login screen is started and false is
		 * returned.
		 */
		if (!AppData.isSignedIn()) {

			Intent intent = new Intent(this, LoginActivity.class);

			// FLAG_ACTIVITY_CLEAR_TASK needs API 11. Together with NEW_TASK it empties the task,
			// so the login screen becomes its root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 
			startActivity(intent);

			continueProcess = false;
		}

		return continueProcess;
	}

	// Shows the icons of the overflow menu items
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// The simple-name check guards the reflective call to MenuBuilder's non-public
		// setOptionalIconsVisible.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {

					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);

				} catch (NoSuchMethodException e) {
					// A missing method only loses the icons; any other reflection failure is
					// rethrown unchecked.
					Log.e(TAG, "onMenuOpened", e);

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onBackPressed() {

		Log.d("OFBA", "onBackPressed");

		// When the drawer is open, the press is spent on closing it.
		boolean closedDrawer = closeDrawer();

		if (!closedDrawer) {
			// Sends the whole task to the background instead of finishing this activity.
			if (this instanceof SuperGroupsActivity) {
				// Similar to what a home button would do.
				moveTaskToBack(true);

			} else {

				if (mFragment instanceof OyeFragmentList) {
					// True means the fragment consumed the press, so the activity stays.
					boolean handleBackPressed = ((OyeFragmentList) mFragment).onBackPressed();

					if (handleBackPressed) {

						Log.d("OFBA", "Not calling super.onBackPressed()");
						return;
					}
				}

				Log.d("OFBA", "Calling super.onBackPressed()");

				super.onBackPressed();

			}
		}
	}

	public void setActivityBackgroundResource(int resourceId) {
		View decor_view = getWindow().getDecorView();
		decor_view.setBackgroundResource(resourceId);
	}

	public void setActivityContainerBackgroundResource(int resourceId) {
		// Requires the content view to contain R.id.activity_container.
		View containerView = findViewById(R.id.activity_container);
		containerView.setBackgroundResource(resourceId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("OFBA:", "onPause");
		// Clears the reference set in onResume.
		AppData.setRunningActivityContext(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("OFBA:", "onStop");
	}

	@Override
	protected void onDestroy() {
		Log.v("OFBA:", "onDestroy");

		System.gc();

		super.onDestroy();
	}

}
