/*
 * Tests the account screens against the stub server: sign-in, the runtime permission prompt,
 * sign-up with its local checks and confirmation dialog, the 24-hour limit on new accounts,
 * password reset, session expiry and a hidden server-address setting. Each test seeds accounts
 * with signUpOnServer, drives the activities by typing and clicking, and then checks the text on
 * screen, the latest toast, the next activity started and the values kept in OyeSharedData. The
 * two helpers at the end build the login menu directly and answer a confirmation dialog, and
 * confirm only works while that dialog is the latest one shown.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.util.Base64;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvorio.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    @Test
    public void loginOpensTheGroupPageForANewUser() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        // A freshly signed-up user who has not joined the group lands on the group page, and no
        // code value is stored.
        signIn("asha@mail.example", "secret1", SuperGroupActivity.class);
        assertEquals("", OyeSharedData.read("code", ""));
    }

    @Test
    public void aPermissionOnceDeniedIsRequestedAfterItsReasonIsShown() {
        // Marking CALL_PHONE as once denied makes the login screen show its reason dialog before
        // it asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        LoginActivity login = launch(LoginActivity.class);
        android.support.v7.app.AlertDialog reason = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App requires some permissions to funnction normally.",
                ((TextView) reason.findViewById(android.R.id.message)).getText().toString());
        // Accepting the reason leads to the real request, which settle lets run; only CALL_PHONE
        // is requested.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, "asha@mail.example");
        type(login, R.id.login_password, "wrong-one");
        clickText(login, "Login");
        TextView title = (TextView) login.findViewById(R.id.login_title);
        // The title changes only once the server's refusal comes back, and no token is kept.
        waitFor(() -> title.getText().toString().startsWith("Login failed"));
        assertEquals("", OyeSharedData.read("token"));
    }

    @Test
    public void tooShortEmailIsRefusedWithoutAsking() {
        LoginActivity login = launch(LoginActivity.class);
        // This five-character email is refused on the device, before any request is made.
        type(login, R.id.login_email, "a@b.c");
        type(login, R.id.login_password, "secret1");
        clickText(login, "Login");
        assertEquals("Email or Password is too short!", ShadowToast.getTextOfLatestToast());
        // After settle runs any pending work, the title still has its first text and the token is
        // empty, so no sign-in took place.
        settle();
        assertEquals("Login to Samvaad", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        assertEquals("", OyeSharedData.read("token", ""));
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, "asha@mail.example");
        type(login, R.id.login_password, "secret1");
        clickText(login, "Login");
        // The sign-in must be complete before its session is ended on the server.
        waitFor(() -> "signed-in".equals(OyeSharedData.read("auth-state")));
        call("/om/logout/m/sgu/token/" + OyeSharedData.read("token"), null); // the session ends elsewhere

        // The group screen opened after login finds the session gone, finishes and returns to
        // login, which marks the state signed-out and clears the token.
        SuperGroupActivity group = follow(login, SuperGroupActivity.class);
        waitFor(group::isFinishing);
        follow(group, LoginActivity.class);
        waitFor(() -> "signed-out".equals(OyeSharedData.read("auth-state")));
        assertEquals("", OyeSharedData.read("token"));
    }

    @Test
    public void signUpFromLoginOpensTheGroupPage() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        clickText(login, "Not Registered? Sign Up!");
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        type(signUp, R.id.id_firstname, "Meena");
        type(signUp, R.id.id_lastname, "Iyer");
        type(signUp, R.id.id_email, "meena@mail.example");
        click(signUp, R.id.id_radio_female);
        type(signUp, R.id.id_password, "secret12");
        clickText(signUp, "Sign Up");
        // The confirmation dialog must be accepted before registration goes ahead; confirm checks
        // its text first.
        confirm("Continue registration with meena@mail.example? You can not change it after registration.");

        // A successful registration finishes the form and opens the group page, signed in.
        waitFor(signUp::isFinishing);
        follow(signUp, SuperGroupActivity.class);
        assertEquals("signed-in", OyeSharedData.read("auth-state"));
        assertEquals("meena@mail.example", OyeSharedData.read("registration-email"));
        // The auth endpoint takes the password Base64-encoded without line breaks and then
        // URL-encoded by enc; result 1 shows the account was made with that password.
        assertEquals("1", call("/om/auth/m/sgu/group/mms", "email=meena%40mail.example&password="
                + enc(Base64.encodeToString("secret12".getBytes(), Base64.NO_WRAP))).get("result").getAsString());
    }

    @Test
    public void signUpFormRefusesMissingGenderShortPasswordAndTakenEmail() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        clickText(login, "Not Registered? Sign Up!");
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        TextView title = (TextView) signUp.findViewById(R.id.id_title);
        type(signUp, R.id.id_firstname, "Asha");
        type(signUp, R.id.id_lastname, "Rao");
        type(signUp, R.id.id_email, "asha@mail.example");
        type(signUp, R.id.id_password, "secret1");
        // The checks run in order: with a valid password but no gender picked, the gender message
        // shows first.
        clickText(signUp, "Sign Up");
        assertEquals("Select Gender", title.getText().toString());

        click(signUp, R.id.id_radio_female);
        // Five characters is one short of the six-character minimum.
        type(signUp, R.id.id_password, "12345");
        clickText(signUp, "Sign Up");
        assertEquals("Password must be at least 6 character long", title.getText().toString());

        type(signUp, R.id.id_password, "secret1");
        clickText(signUp, "Sign Up");
        confirm("Continue registration with asha@mail.example? You can not change it after registration.");
        // Only the server knows the email is taken, so this message comes after the confirmation;
        // the form stays open and no token is saved.
        waitFor(() -> title.getText().toString().equals("An account with this email already exists"));
        assertFalse(signUp.isFinishing());
        assertEquals("", OyeSharedData.read("token", ""));
    }

    @Test
    public void signUpIsRefusedForADayAfterARegistration() {
        // The registration time is kept in seconds, and one hour ago is well within the 24-hour
        // limit.
        OyeSharedData.saveLong("registration-time", System.currentTimeMillis() / 1000 - 3600);
        OyeSharedData.save("registration-email", "meena@mail.example");
        LoginActivity login = launch(LoginActivity.class);
        // With the earlier starts cleared, the last assertion sees only what the sign-up click
        // starts, which is nothing.
        shadowOf(login).clearNextStartedActivities(); // its permission requests
        clickText(login, "Not Registered? Sign Up!");
        assertEquals("You already created an account in past 24 hours. Enter your password to sign-in.",
                ShadowToast.getTextOfLatestToast());
        // The login form is prefilled with the email registered earlier, ready for the password.
        assertEquals("meena@mail.example", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void resetPasswordReportsTheMailOrTheUnknownEmail() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.id_forgotpassword);
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
        TextView title = (TextView) reset.findViewById(R.id.id_reset_title);
        type(reset, R.id.id_reset_email, "nobody@mail.example");
        click(reset, R.id.id_btn_reset);
        // An unknown email is named in the title and the form stays in place for another try.
        waitFor(() -> title.getText().toString().equals("No account was found for nobody@mail.example"));

        type(reset, R.id.id_reset_email, "asha@mail.example");
        click(reset, R.id.id_btn_reset);
        waitFor(() -> title.getText().toString().equals("Password reset"));
        assertEquals("Instructions to reset your password have been sent to asha@mail.example.",
                ((TextView) reset.findViewById(R.id.id_reset_details)).getText().toString());
        // After a successful reset the reset button is hidden, leaving continue, which finishes
        // the screen.
        assertEquals(View.GONE, reset.findViewById(R.id.id_btn_reset).getVisibility());
        click(reset, R.id.id_btn_continue);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void developerEmailRevealsTheServerAddressSetting() {
        LoginActivity login = launch(LoginActivity.class);
        // On an ordinary start the settings item is hidden.
        assertFalse(settingsItem(login).isVisible());
        // Logging in with this particular email and no password turns the setting on, as the toast
        // confirms.
        type(login, R.id.login_email, "setip@media.example");
        clickText(login, "Login");
        assertEquals("Done! Enjoy!", ShadowToast.getTextOfLatestToast());

        LoginActivity again = launch(LoginActivity.class);
        MenuItem settings = settingsItem(again);
        assertTrue(settings.isVisible());
        again.onOptionsItemSelected(settings);
        OyePreferences prefs = follow(again, OyePreferences.class);
        // The setting shows the server address the app is using, here the stub server on the local
        // host.
        assertEquals("127.0.0.1:" + server.port(), ((EditTextPreference) prefs.findPreference("prefServerIP")).getText());
    }

    /** The login screen's options menu as the toolbar builds it. */
    private static MenuItem settingsItem(LoginActivity login) {
        // A fresh MenuBuilder filled by onCreateOptionsMenu shows the item's visibility as that
        // call sets it, with no toolbar needed.
        Menu menu = new MenuBuilder(login);
        login.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_settings);
    }

    private static void confirm(String message) {
        // The dialog checked is the latest android.app AlertDialog, and its message must match
        // exactly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
