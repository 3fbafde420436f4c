/*
 * Starts the app as a launcher would and shows its first two screens. The welcome activity is
 * launched with a MAIN/LAUNCHER intent and its Enter control is clicked. Every broadcast sent so
 * far is then printed, and the login activity that Enter started is shown the same way. Each
 * screen passes through show, which walks the view tree for its visible text and then renders the
 * decor view into a PNG file.
 */
package com.renvorio.samvaadmms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvorio.AppTestBase;
import com.renvorio.samvaadlib.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start (run with mvn -B test -Dtest=AppStart): the stand-in server runs, the
 * app's setting points at it, and the launcher activity starts as a phone's launcher starts it.
 * Prints what each screen shows and writes it to target/screens/, then presses Enter.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BrandWelcomeActivity.class);
        BrandWelcomeActivity welcome = launch(BrandWelcomeActivity.class, launcher);
        show(welcome, "welcome");
        clickText(welcome, "Enter");
        // Only each broadcast's action and shortcut-name extra are printed, so a shortcut request
        // from the Enter click shows up by name; a broadcast without that extra prints null for
        // the name.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast: " + sent.getAction() + " " + sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
        show(follow(welcome, LoginActivity.class), "login");
    }

    private static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size, so a view with a width or height of
        // zero makes createBitmap throw an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // mkdirs creates the folder on the first run; its result is not checked, so a failure
        // surfaces as the FileOutputStream's exception.
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("   -> " + out.getPath());
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all its children, so GONE or
        // INVISIBLE parts of a screen never print.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView prints its hint in brackets, so empty input fields still show what
            // they ask for; a view with no hint prints as [null].
            String text = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
            System.out.println("   " + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
