package com.renvorio.samvaadlib;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renvorio.AppTestBase;

import org.junit.Test;

public class AccountTest extends AppTestBase {
    @Test
    public void loginOpensTheGroupPageForANewUser() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, "asha@mail.example");
        type(login, R.id.login_password, "secret1");
        clickText(login, "Login");
        waitFor(() -> "signed-in".equals(OyeSharedData.read("auth-state")));
        follow(login, SuperGroupActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUpOnServer("asha@mail.example", "secret1", "Asha", "Rao");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, "asha@mail.example");
        type(login, R.id.login_password, "wrong-one");
        clickText(login, "Login");
        TextView title = (TextView) login.findViewById(R.id.login_title);
        waitFor(() -> title.getText().toString().startsWith("Login failed"));
        assertEquals("", OyeSharedData.read("token"));
    }
}
