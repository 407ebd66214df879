package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager2.widget.ViewPager2;

import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen, ClientTask's answers to it, and the stored login. */
public class LoginTest extends DialogTestBase {

    /** The button needs server, user and password; a good login reaches MainActivity with its six pages. */
    @Test
    public void loginReachesMainActivity() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.findViewById(android.R.id.content);
        assertEquals(string(R.string.server_address), text(root, R.id.txtServer));
        assertFalse(enabled(root, R.id.btnLogin));
        type(root, R.id.txtUserName, "mario");
        type(root, R.id.txtPassword, "mario123");
        assertTrue(enabled(root, R.id.btnLogin));
        type(root, R.id.txtServer, "");
        assertFalse(enabled(root, R.id.btnLogin));
        type(root, R.id.txtServer, string(R.string.server_address));
        root.findViewById(R.id.btnLogin).performClick();
        MainActivity main = next(login, MainActivity.class);
        assertEquals(6, ((ViewPager2) main.findViewById(R.id.pager)).getAdapter().getItemCount());
    }

    /** A wrong password shows the server's message and stays on the login screen. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = typeLogin("mario", "wrong");
        assertEquals("Password errata.", snackbar());
        assertTrue(enabled(login.findViewById(android.R.id.content), R.id.txtUserName));
    }

    /** With the server down and no data stored, the request failure is shown on the login screen. */
    @Test
    public void noServerShowsOfflineMessage() {
        server.stop();
        LoginActivity login = typeLogin("mario", "mario123");
        assertEquals(string(R.string.user_request_ko), snackbar());
        assertTrue(enabled(login.findViewById(android.R.id.content), R.id.btnLogin));
    }

    /** After a login with stay-connected, a restart logs in again by itself. */
    @Test
    public void restartLogsInFromStoredLogin() {
        login("mario", "mario123");
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(restart, MainActivity.class);
    }

    /** Disconnect forgets the stored login: the next start shows an empty login screen. */
    @Test
    public void disconnectForgetsStoredLogin() {
        LoginActivity login = typeLogin("giulia", "giulia123");
        waitFor(() -> login.findViewById(R.id.btnDisconnect).getVisibility() == View.VISIBLE);
        View root = login.findViewById(android.R.id.content);
        assertFalse(enabled(root, R.id.txtUserName));
        root.findViewById(R.id.btnDisconnect).performClick();
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        root = restart.findViewById(android.R.id.content);
        assertEquals("", text(root, R.id.txtUserName));
        assertTrue(((CheckBox) root.findViewById(R.id.check_StayConnected)).isChecked());
        assertTrue(enabled(root, R.id.txtUserName));
    }
}
