/*
 * Checks the two ways a launcher shortcut comes about. The welcome screen's Enter action
 * broadcasts an INSTALL_SHORTCUT request, starts the login screen and finishes itself. A
 * launcher's create-shortcut picker resolves to ShortCutActivity, which returns the shortcut's
 * name, icon and launcher intent as its result. Once the picker has run, Enter sends no broadcast
 * at all.
 */
package com.renvorio.samvaadmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.ShortCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void enterAddsShortcutAndOpensLogin() {
        BrandWelcomeActivity welcome = Robolectric.buildActivity(BrandWelcomeActivity.class).setup().get();
        assertEquals("Mera Man Swadeshi", ((TextView) welcome.findViewById(R.id.id_app_name)).getText().toString());

        // The Enter handler is called directly with a null view, which it accepts.
        welcome.actionEnter(null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the action is checked here; the shortcut's name, icon and target are checked in the
        // picker test.
        assertTrue(sent.stream().anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void launcherPickerGetsTheShortcutAndWelcomeAddsNoOther() {
        Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // resolveActivity goes through the app's manifest, so this shows that ShortCutActivity is
        // the activity answering CREATE_SHORTCUT.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertEquals(ShortCutActivity.class.getName(), found.activityInfo.name);
        ShortCutActivity picker = Robolectric.buildActivity(ShortCutActivity.class, pick).setup().get();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Samvaad", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is given as a drawable resource name within this package rather than as a
        // bitmap.
        assertEquals("com.renvorio.samvaadmms:drawable/ic_launcher", icon.resourceName);
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BrandWelcomeActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(picker.isFinishing());

        // Enter on a fresh welcome screen, after the picker has run, must leave the broadcast list
        // empty, so no INSTALL_SHORTCUT request is sent a second time.
        Robolectric.buildActivity(BrandWelcomeActivity.class).setup().get().actionEnter(null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
