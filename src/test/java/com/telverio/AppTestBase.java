package com.telverio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import leagueserver.LeagueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in league server (stubs/server) on the address of R.string.server_address for
 * each test, and drives the app from its launcher activity as its host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected LeagueServer server;

    @Before
    public void startServer() throws IOException {
        server = new LeagueServer(8180, 8181);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the replies come from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static LoginActivity typeLogin(String user, String password) {
        return typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
    }

    /** Types user and password into this login screen and presses Login. */
    public static LoginActivity typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Waits for the given one to start an activity of the type, and creates it as the host would. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static MainActivity login(String user, String password) {
        return next(typeLogin(user, password), MainActivity.class);
    }
}
