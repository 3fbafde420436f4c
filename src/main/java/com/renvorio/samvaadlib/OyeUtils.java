/*
 * Static helpers shared by the app: JSON/Bundle value reads, JSON files in app-private storage,
 * toasts, keyboard, click debouncing, network and device info, dates, clipboard, gallery picking,
 * photo saving and the release of view references when a screen goes away.
 */
package com.renvorio.samvaadlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvorio.samvaad.data.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OyeUtils {

    private static final String TAG = "OU";

    /** Default double-tap window, the same 1.2 s JoinSuperGroupActivity uses for its button. */
    private static final int CLICK_INTERVAL_MS = 1200;
    /** A conditional toast is not repeated while the same text is still on screen (short toast). */
    private static final int CONDITIONAL_REPEAT_MS = 2000;

    private static long mLastClickTime = 0;
    private static String mLastConditional = null;
    private static long mLastConditionalTime = 0;

    // ---------------------------------------------------------------------------------------------
    // Values and files

    /** Value of key as text like optString: "" when missing or null, numbers as their text. */
    public static String getValueForKey(JSONObject obj, String key) {
        return getValueForKey(obj, key, "");
    }

    /** Value of key as text, fallback when missing or null. */
    public static String getValueForKey(JSONObject obj, String key, String fallback) {
        Object value = obj.opt(key);
        return (value == null || value == JSONObject.NULL) ? fallback : String.valueOf(value);
    }

    /** Value of key as text: "" when missing or null. */
    public static String getValueForKey(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Reads a JSON object from an app-private file; an empty object when absent or unreadable. */
    public static JSONObject readFromFile(String fileName) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppData.getAppContext().openFileInput(fileName), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return new JSONObject(text.toString());
        } catch (IOException | JSONException e) {
            Log.w(TAG, "readFromFile " + fileName + ": " + e.getMessage());
            return new JSONObject();
        }
    }

    /** Writes the JSON object to an app-private file, replacing its content; null empties it. */
    public static void writeToFile(String fileName, JSONObject data) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(
                    AppData.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
            try {
                writer.write(data == null ? "{}" : data.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeToFile " + fileName, e);
        }
    }

    /** Copy of the array without the item at index. */
    public static JSONArray removeItemFromJSONArray(JSONArray array, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Toasts

    /** Short toast. */
    public static void showInfo(String message) {
        Toast.makeText(AppData.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Long toast. */
    public static void showInfoLong(String message) {
        Toast.makeText(AppData.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Short toast for repeatable notices (offline, request errors): skipped when the same text was
     * shown less than a short toast's duration ago, so parallel requests do not stack toasts.
     */
    public static void showConditional(String message) {
        long now = SystemClock.elapsedRealtime();
        if (TextUtils.equals(message, mLastConditional)
                && (now - mLastConditionalTime) < CONDITIONAL_REPEAT_MS) {
            return;
        }
        mLastConditional = message;
        mLastConditionalTime = now;
        showInfo(message);
    }

    // ---------------------------------------------------------------------------------------------
    // Views, keyboard, clicks

    /**
     * Releases drawable callbacks, image drawables and list adapters under the activity's content
     * so the activity can be collected. Done only when the activity is going away: fragments call
     * this from onDestroy, also when they are merely replaced inside a living activity.
     */
    public static void unbindReferences(Activity activity, int layoutResId) {
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            return;
        }
        Log.v(TAG, "unbindReferences: layout " + layoutResId);
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            unbindViewReferences(root);
        }
    }

    private static void unbindViewReferences(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setAdapter(null);
        } else if (view instanceof ListView) {
            ((ListView) view).setAdapter(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindViewReferences(group.getChildAt(i));
            }
        }
    }

    /** Hides the soft keyboard of the activity's window. */
    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the edit text and shows the soft keyboard for it after delayMs. */
    public static void showKeyBoard(Activity activity, final EditText editText, int delayMs) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    /** Lets a multi-line edit text inside a ScrollView scroll its own text while it is touched. */
    public static void setEditTextScrollInScrollView(EditText editText, final int viewId) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == viewId) {
                    boolean up = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                    v.getParent().requestDisallowInterceptTouchEvent(!up);
                }
                return false;
            }
        });
    }

    /** One fade-out/fade-in blink of the view taking ms each way, as tap feedback. */
    public static void setImageBlinkAnimation(View view, int ms) {
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
        blink.setDuration(ms);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(1);
        view.startAnimation(blink);
    }

    /** True when the default interval has passed since the last accepted click. */
    public static boolean ifClickEnabled() {
        return ifClickEnabledInMS(CLICK_INTERVAL_MS);
    }

    /** True (and the click is recorded) when ms have passed since the last accepted click. */
    public static boolean ifClickEnabledInMS(int ms) {
        long now = SystemClock.elapsedRealtime();
        if ((now - mLastClickTime) < ms) {
            Log.v(TAG, "Double tap ignored");
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    /** Forces the action bar overflow button even on devices with a menu key. */
    public static void getOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            Log.w(TAG, "getOverflowMenu: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Network and device

    /** True when there is a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppData.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Class of the active network: "wifi", "2G", "3G", "4G", "5G" or "unknown". */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknown";
        }
    }

    /** The installed versionCode, 0 when it cannot be read. */
    public static int getAppCodeVersion() {
        Context context = AppData.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppCodeVersion", e);
            return 0;
        }
    }

    /** Adds device id, model, maker and OS version to params (a new Bundle when null). */
    public static Bundle getDeviceInfo(Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        params.putString("deviceId", getDeviceId());
        params.putString("deviceModel", Build.MODEL);
        params.putString("deviceMake", Build.MANUFACTURER);
        params.putString("osVersion", Build.VERSION.RELEASE);
        params.putString("osApi", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /** The device's ANDROID_ID, "" when there is none. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppData.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The SIM's line number, "" when unknown or not permitted. */
    public static String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) AppData.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            Log.w(TAG, "getPhoneNumber: " + e.getMessage());
            return "";
        }
    }

    /** First account name that is an email address, "" when none or not permitted. */
    public static String getUsernameFromAccounts() {
        try {
            for (Account account : AccountManager.get(AppData.getAppContext()).getAccounts()) {
                if (isValidEmail(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getUsernameFromAccounts: " + e.getMessage());
        }
        return "";
    }

    /** True when the text is a well-formed email address. */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------------------------------------
    // Dates

    /**
     * Birthday text as "y-m-d". Reads "d/m/y" (date picker) or "y-m-d" (profile) the way
     * DatePickerFragment does: a first field above 31 is the year. Unparsable text is returned as is.
     */
    public static String getDateAsYMD(String date) {
        String[] parts = date.split("[/]");
        if (parts.length != 3) {
            parts = date.split("[-]");
        }
        if (parts.length != 3) {
            return date;
        }
        try {
            int first = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int last = Integer.parseInt(parts[2].trim());
            return (first > 31) ? first + "-" + month + "-" + last : last + "-" + month + "-" + first;
        } catch (NumberFormatException e) {
            return date;
        }
    }

    /** Display text for an epoch-seconds timestamp: time for today, else day and month (and year). */
    public static String getDisplayDate(Long timestamp) {
        if (timestamp == null || timestamp <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000L);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "d MMM yyyy";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "d MMM";
        } else {
            pattern = "h:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    // ---------------------------------------------------------------------------------------------
    // Clipboard, gallery, album

    /** Puts plain text on the clipboard. */
    public static void copyTextToClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens the image gallery; the pick comes back to the fragment as PICK_IMAGE_FROM_GALLERY. */
    public static void onLoadImageFromGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, OyeConstants.PICK_IMAGE_FROM_GALLERY);
    }

    /** Saves the bitmap as a JPEG under Pictures + SAMVAAD_IMG_DIR, has it scanned, toasts the result. */
    public static void savePhotoToAlbum(Activity activity, Bitmap bitmap, String id) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                OyeConstants.SAMVAAD_IMG_DIR);
        File file = new File(dir, "IMG_" + id + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "savePhotoToAlbum", e);
            showInfoLong("Photo could not be saved");
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() },
                new String[] { "image/jpeg" }, null);
        showInfoLong("Photo saved to " + OyeConstants.SAMVAAD_IMG_DIR);
    }
}
