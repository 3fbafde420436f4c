package com.renvorio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvorio.controllers.OyeController;
import com.renvorio.samvaadlib.BrandUpdatesActivity;
import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.OyeSharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** Runs the app under Robolectric against the stand-in server, which its own setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String GID = BackendServer.BRAND_GROUP_ID;
    protected BackendServer server;
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        // One process runs every test and the app's static state outlives each: the database
        // OyeController opened once, the last accepted tap's time (on a clock that restarts with
        // each test), the counts syncer and the push registration (at most hourly) of an earlier
        // test. Each test starts as after a fresh install.
        OyeController.onLogout();
        OyeController.getMemberPostsDao().deleteAll();
        setStatic(com.renvorio.samvaadlib.OyeUtils.class, "mLastClickTime", -100_000L);
        setStatic(com.renvorio.samvaadlib.NotificationsSyncMgr.class, "mInstance", null);
        setStatic(com.renvorio.samvaad.data.AppData.class, "mGCM", null);
        pointAppAtServer();
    }

    private void pointAppAtServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServerIP", "127.0.0.1:" + server.port()).commit();
    }

    /** Restarts the stand-in server, empty, with these zones and content (JSON text, null for its defaults). */
    protected void restartServer(String zones, String content) throws Exception {
        server.stop();
        server = BackendServer.start(0, zones == null ? null : tempFile(zones.getBytes(StandardCharsets.UTF_8)),
                content == null ? null : tempFile(content.getBytes(StandardCharsets.UTF_8)));
        pointAppAtServer();
    }

    /** A temporary file holding these bytes, deleted when the tests end. */
    protected static Path tempFile(byte[] bytes) throws Exception {
        Path file = Files.createTempFile("stub", null);
        file.toFile().deleteOnExit();
        return Files.write(file, bytes);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        server.stop();
    }

    /** Idles the main looper while Volley's threads talk to the server, until done() or 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Idles until no reply has arrived for a while (for requests whose end shows nothing). */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    protected <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * As Android does when the screens above `a` have finished: destroys the finished ones, then
     * brings `a` back (pause, stop, restart, resume).
     */
    protected void backTo(Activity a) {
        ActivityController<?> back = null;
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (c.get() == a) {
                back = c;
            } else if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                started.remove(i);
            }
        }
        back.pause().stop().restart().resume();
    }

    /** Launches the activity that `from` started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertTrue(String.valueOf(next), next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
        return launch(type, next);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
    }

    /** Clicks the view whose text is `text`, as a user taps a labelled button. */
    protected static void clickText(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        assertTrue(v.performClick());
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Signs in on the login screen and opens the screen the login starts. */
    protected <A extends Activity> A signIn(String email, String password, Class<A> home) {
        Activity login = launch(com.renvorio.samvaadlib.LoginActivity.class);
        settle();
        type(login, com.renvorio.samvaadlib.R.id.login_email, email);
        type(login, com.renvorio.samvaadlib.R.id.login_password, password);
        clickText(login, "Login");
        waitFor(() -> "signed-in".equals(OyeSharedData.read("auth-state")));
        return follow(login, home);
    }

    /** Logs out through the drawer's row and its confirmation; returns the login screen it opens. */
    protected LoginActivity logout(Activity home) {
        shadowOf(home).clearNextStartedActivities(); // the screen's own permission requests
        shadowOf((ListView) home.findViewById(com.renvorio.samvaadlib.R.id.left_drawer)).performItemClick(13);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        LoginActivity login = follow(home, LoginActivity.class);
        waitFor(() -> "signed-out".equals(OyeSharedData.read("auth-state")) && OyeSharedData.read("token").isEmpty());
        return login;
    }

    /** Picks an item of the activity's options menu (its own or a fragment's), once shown, as the action bar does. */
    protected static void menu(Activity a, int id) {
        waitFor(() -> {
            a.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);
            return item != null && item.isVisible();
        });
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(a).getOptionsMenu().findItem(id));
    }

    /** Lets the app's double-tap guard (OyeUtils.ifClickEnabled, static, on the fake clock) take the next tap. */
    protected static void tapReady() throws Exception {
        setStatic(com.renvorio.samvaadlib.OyeUtils.class, "mLastClickTime", 0L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // ---- another member's client, talking to the server directly ----

    /** Signs up a user on the server and returns its token. */
    protected String signUpOnServer(String email, String password, String first, String last) throws Exception {
        JsonObject r = call("/om/s_signup", "request=register&provider=renvorio&email=" + enc(email)
                + "&password=" + enc(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP))
                + "&firstName=" + enc(first) + "&lastName=" + enc(last) + "&gender=Male&birthday=1990-6-16");
        return r.get("token").getAsString();
    }

    /** The given user joins the brand group; returns its membership status. */
    protected String joinOnServer(String token, String state) throws Exception {
        JsonObject r = call("/om/s_join/m/sgu/token/" + token, "gid=" + GID + "&email=x%40y.example&mobile=0&state="
                + enc(state) + "&large=&medium=&small=");
        return r.getAsJsonObject("group").get("status").getAsString();
    }

    /** Posts a status with the given form fields as that member; returns the new status' id. */
    protected String postOnServer(String token, String form) throws Exception {
        call("/graphObject/post/m/sgu/token/" + token + "/id/" + GID, form);
        return feedOnServer(token).get(0).getAsJsonObject().get("id").getAsString();
    }

    protected void deleteOnServer(String token, String id) throws Exception {
        call("/om/delete/m/sgu/token/" + token, "id=" + id + "&node=statusStream");
    }

    protected JsonArray feedOnServer(String token) throws Exception {
        return call("/om/s_wall/m/sgu/token/" + token + "/id/" + GID, "").getAsJsonObject("updates").getAsJsonArray("data");
    }

    /** The id of the user whose token this is. */
    protected String userIdOf(String token) throws Exception {
        return call("/om/profile/token/" + token, null).getAsJsonObject("profile").get("id").getAsString();
    }

    /**
     * Signs up and joins the brand group on the server (the first joiner becomes its Active admin),
     * then signs in through LoginActivity with the remembered credentials; returns the home it opens.
     */
    protected BrandUpdatesActivity signInActiveMember(String email, String password, String first, String last)
            throws Exception {
        joinOnServer(signUpOnServer(email, password, first, last), "Goa");
        return follow(autoSignIn(email, password), BrandUpdatesActivity.class);
    }

    /** Remembers the credentials and opens the login screen, which signs in by itself; returns it once signed in. */
    protected LoginActivity autoSignIn(String email, String password) {
        rememberLogin(email, password);
        LoginActivity login = launch(LoginActivity.class);
        waitFor(() -> "signed-in".equals(OyeSharedData.read("auth-state")));
        return login;
    }

    protected JsonObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("jsonResponse");
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Stores the credentials the login screen keeps, so that its start signs in by itself. */
    protected static void rememberLogin(String email, String password) {
        OyeSharedData.save("email", email);
        OyeSharedData.save("code", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
    }
}
