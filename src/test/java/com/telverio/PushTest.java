/*
 * Checks the push flow end to end. After a login, the log tagged updateFCMToken must report the
 * device token. A data message handed to MyFirebaseMessagingService must post a notification whose
 * content intent carries the message category. Replaying that intent through LoginActivity must
 * open MainActivity on the Calendario page. The test then logs out and expects a new token update
 * whose log lines no longer contain the first token.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.telverio.adapters.SectionsPagerAdapter;
import com.telverio.connector.MyFirebaseMessagingService;
import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTestBase {

    /** Token sent at login, a push opens the app on the Calendario page, the token is cleared at logout. */
    @Test
    public void push() {
        MainActivity main = login("mario", "mario123");
        // The token is read before the wait so later checks can find it in the log, and the logout
        // check can prove it is gone.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> fcmLog().contains("OK: Token aggiornato."));
        assertTrue(fcmLog().contains("Token FCM: " + token));

        Map<String, String> data = new HashMap<>();
        data.put("title", "Giornata Conclusa");
        data.put("body", "Hai vinto 2-0 contro Luca FC.");
        // Category 3 is the value later expected as the pushnotification extra of the first
        // notification's intent.
        data.put("category", "3");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification first = shown.get(0);
        assertEquals("Hai vinto 2-0 contro Luca FC.", first.extras.getString(Notification.EXTRA_TEXT));
        // a newer push with another category leaves the first notification's own
        data.put("category", "4");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // The saved intent is what a tap on the first notification would send, so starting
        // LoginActivity with it replays that tap.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("3", open.getStringExtra("pushnotification"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        MainActivity opened = next(login, MainActivity.class);
        assertEquals(SectionsPagerAdapter.Page.Calendario.ordinal(), ((ViewPager2) opened.findViewById(R.id.pager)).getCurrentItem());
        // opened on the Calendario page, the menu still finds the Formazione page by its position
        shadowOf(opened).clickMenuItem(R.id.main_action_modulo);
        assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // Cleared so the login's own "OK: Token aggiornato." line cannot satisfy the wait after
        // logout.
        ShadowLog.clear();
        shadowOf(opened).clickMenuItem(R.id.main_action_logout);
        waitFor(() -> fcmLog().contains("OK: Token aggiornato."));
        // Only the prefix is required, since the new value is not known here; the old token must
        // be absent.
        assertTrue(fcmLog().contains("Token FCM: "));
        assertTrue(!fcmLog().contains(token));
    }

    /**
     * Only the message texts of the updateFCMToken tag, in the order they were logged.
     */
    private static List<String> fcmLog() {
        return ShadowLog.getLogsForTag("updateFCMToken").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
