/*
 * Builds the launcher-shortcut intent for the app and delivers it in two ways: as this activity's
 * result when a launcher asks for a shortcut, or as an INSTALL_SHORTCUT broadcast from
 * addShortcutIcon. setMainActivityClass must be called first, because the shortcut launches
 * mLauncherActivityClass. Both paths set "app-icon-installed" to 1.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.data.AppData;

public class ShortCutActivity extends Activity {
    /**
     * This is static, so it is shared by every caller and stays null until setMainActivityClass
     * runs.
     */
    private static Class<?> mLauncherActivityClass;

    public static void setMainActivityClass( Class<?> ac) {
        mLauncherActivityClass = ac;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SCA", "onCreate");
        Intent intent = getIntentForAppShortCut();

        // When the activity is embedded in a parent, the parent must carry the result.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        OyeSharedData.saveInt("app-icon-installed", 1);
        finish();
    }

    public static Intent getIntentForAppShortCut() {
        Context context = AppData.getAppContext();

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);

        Intent shortCutIntent = new Intent(AppData.getAppContext(), mLauncherActivityClass);
        shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        // Asks the launcher not to add a second copy of the same shortcut.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Samvaad");
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        return intent;
    }

    public static void addShortcutIcon() {
        Log.d("SC", "addShortcutIcon");
        int value = OyeSharedData.readInt("app-icon-installed", 0);
        // The flag is saved before the broadcast, so repeated calls send at most one broadcast.
        if (value != 1) {
            OyeSharedData.saveInt("app-icon-installed", 1);
            Intent intent = getIntentForAppShortCut();
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            AppData.getAppContext().sendBroadcast(intent);
        }
    }
}
