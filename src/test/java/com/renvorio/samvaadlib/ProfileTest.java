/*
 * Tests the member's own profile screen and the two edit screens reached from it, against a test
 * server. openProfile signs up a new member, joins the group, signs in and opens the profile from
 * the drawer. It leaves the member's token in a field that profileOnServer uses to read the
 * server's copy of the profile. Each test changes something through the app, then compares the
 * screen, AppDataMemberProfile and the server's record. Native graphics mode is set for the class
 * so bitmaps are really encoded and decoded, and pixel colours can be checked.
 */
package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvorio.AppTestBase;
import com.renvorio.account.EditAccountInfoActivity;
import com.renvorio.account.EditPasswordActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** J31 my profile (show, refresh, new photo), J32 edit account info, J33 change password. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {
    /**
     * Token of the signed-up member; openProfile sets it, so each test must call openProfile
     * before profileOnServer.
     */
    private String asha;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MyProfileActivity openProfile() throws Exception {
        asha = signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        joinOnServer(asha, "Goa");
        BrandUpdatesActivity home = signIn("asha@mail.example", "secret1", BrandUpdatesActivity.class);
        // Drawer position 7 is the entry that leads to MyProfileActivity.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(7);
        return follow(home, MyProfileActivity.class);
    }

    private JsonObject profileOnServer() throws Exception {
        return call("/om/profile/token/" + asha, null).getAsJsonObject("profile");
    }

    @Test
    public void myProfileShowsRefreshesAndTakesANewPhoto() throws Exception {
        MyProfileActivity profile = openProfile();
        assertEquals("Asha Rao", text(profile, R.id.id_profile_name));
        assertEquals("asha@mail.example", text(profile, R.id.id_profile_email));
        // The signup set no birthday, so this value comes from the server; the screen shows it
        // without zero padding.
        assertEquals("1990-6-16", text(profile, R.id.id_profile_birthday));

        // The name is changed directly on the server, so only the refresh can bring it to the
        // screen.
        call("/om/profile/token/" + asha, "type=updateProfile&firstname=Asha&lastname=Menon");
        menu(profile, R.id.menu_refresh);
        waitFor(() -> text(profile, R.id.id_profile_name).equals("Asha Menon"));

        // A 40x30 solid red PNG becomes the picked photo; its size and colour are checked again
        // after the round trip through the server.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // A supplier gives a fresh stream on each open, so the image can be read more than once.
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        clickText(profile, "Change Photo");
        // The pick is started for a result, which receiveResult then answers with the registered
        // URI.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked photo shows its preview and the sub panel holding Upload; once the upload
        // finishes, the main panel returns.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_sub_panel).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.id_profile_photo).getVisibility());

        clickText(profile, "Upload");
        waitFor(() -> profile.findViewById(R.id.btn_main_panel).getVisibility() == View.VISIBLE);
        String picURL = profileOnServer().get("picURL").getAsString();
        assertEquals(picURL, AppDataMemberProfile.getPicURL());
        // The stored picture is fetched from the test server and decoded. It must keep its 40x30
        // size, and its centre pixel must still be strongly red within a tolerance on each
        // channel.
        try (InputStream in = new URL(server.url() + picURL).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(40, stored.getWidth());
            assertEquals(30, stored.getHeight());
            int pixel = stored.getPixel(20, 15);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        }
    }

    @Test
    public void editAccountInfoSendsTheNewNamesGenderAndBirthday() throws Exception {
        MyProfileActivity profile = openProfile();
        clickText(profile, "Edit Profile");
        EditAccountInfoActivity edit = follow(profile, EditAccountInfoActivity.class);
        assertEquals("Asha", text(edit, R.id.id_firstname));
        type(edit, R.id.id_firstname, "Asha");
        type(edit, R.id.id_lastname, "Menon");
        click(edit, R.id.id_radioFemale);

        click(edit, R.id.id_datePicker);
        settle();
        // The picker opens on the stored birthday's year. updateDate takes a zero-based month, so
        // 2 means March and the server stores 1985-3-9.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        picker.updateDate(1985, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        click(edit, R.id.id_updateInfo);
        // The test waits for the local profile to update before reading the server's copy.
        waitFor(() -> "Menon".equals(AppDataMemberProfile.getProfile().optString("lastname")));
        JsonObject saved = profileOnServer();
        assertEquals("Asha Menon", saved.get("name").getAsString());
        assertEquals("Female", saved.get("gender").getAsString());
        assertEquals("1985-3-9", saved.get("birthday").getAsString());

        // back on my profile, the new name shows
        backTo(profile);
        assertEquals("Asha Menon", text(profile, R.id.id_profile_name));
    }

    @Test
    public void changePasswordShowsTheServersRefusalThenChangesIt() throws Exception {
        MyProfileActivity profile = openProfile();
        clickText(profile, "Change Password");
        EditPasswordActivity edit = follow(profile, EditPasswordActivity.class);

        // A wrong current password makes the server refuse, and the refusal text appears in the
        // title view.
        type(edit, R.id.id_oldPassword, "wrong1");
        type(edit, R.id.id_newPassword, "better22");
        click(edit, R.id.id_updatePassword);
        waitFor(() -> text(edit, R.id.id_title).equals("Current password is not correct"));

        type(edit, R.id.id_oldPassword, "secret1");
        click(edit, R.id.id_updatePassword);
        // Success clears the old-password field and hides the title.
        waitFor(() -> text(edit, R.id.id_oldPassword).isEmpty());
        assertEquals(View.GONE, edit.findViewById(R.id.id_title).getVisibility());
        // Signing in with the new password proves the change. The password is sent Base64-encoded
        // and then passed through enc; a result of 1 marks success.
        JsonObject login = call("/om/auth/m/sgu/group/mms", "email=asha%40mail.example&password="
                + enc(Base64.encodeToString("better22".getBytes(), Base64.NO_WRAP)));
        assertEquals("1", login.get("result").getAsString());
    }
}
