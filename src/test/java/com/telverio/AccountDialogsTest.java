package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.telverio.gui.LoginActivity;
import com.telverio.matiasma.gui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The new user, reset password and delete account dialogs of the login screen. */
public class AccountDialogsTest extends DialogTestBase {

    private static View open(LoginActivity login, int link, int field) {
        login.findViewById(link).performClick();
        return dialog(field);
    }

    /** A bad e-mail keeps Registra disabled; the registered user can then log in (to the league choice). */
    @Test
    public void newUserCanLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View d = open(login, R.id.txtNewUser, R.id.txtUserName);
        assertEquals(string(R.string.register_ok), text(d, R.id.btnOk));
        type(d, R.id.txtUserName, "beppe");
        type(d, R.id.txtPassword, "beppe1");
        type(d, R.id.txtPassword2, "beppe1");
        type(d, R.id.txtEmail, "beppe@example");
        ((CheckBox) d.findViewById(R.id.checkPrivacy)).setChecked(true);
        assertFalse(enabled(d, R.id.btnOk));
        type(d, R.id.txtEmail, "beppe@example.com");
        assertTrue(enabled(d, R.id.btnOk));
        assertEquals("Utente beppe registrato.", submit(d));
        d.findViewById(R.id.btnOk).performClick();
        typeLogin(login, "beppe", "beppe1");
        dialog(R.id.btnCreate);
    }

    /** Reset password asks only the e-mail: a malformed one keeps the button disabled, a known one is accepted. */
    @Test
    public void resetPasswordChecksEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View d = open(login, R.id.txtResetPassword, R.id.txtEmail);
        assertEquals(View.GONE, d.findViewById(R.id.layoutUserName).getVisibility());
        type(d, R.id.txtEmail, "luca@");
        assertFalse(enabled(d, R.id.btnOk));
        type(d, R.id.txtEmail, "nessuno@example.com");
        assertEquals("Email non registrata.", submit(d));
        type(d, R.id.txtEmail, "luca@example.com");
        submit(d);
        assertEquals(View.GONE, d.findViewById(R.id.layoutEmail).getVisibility());
        assertEquals(string(R.string.register_confirm), text(d, R.id.btnOk));
    }

    /** Delete account needs an e-mail; once deleted, the user cannot log in any more. */
    @Test
    public void deletedUserCannotLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View d = open(login, R.id.txtDeleteUser, R.id.txtEmail);
        assertFalse(enabled(d, R.id.btnOk));
        type(d, R.id.txtEmail, "luca@example.com");
        assertEquals("Utente luca eliminato.", submit(d));
        d.findViewById(R.id.btnOk).performClick();
        typeLogin(login, "luca", "luca123");
        assertEquals("Utente non registrato.", snackbar());
    }
}
