package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTestBase {

    /** Job 19: token sent at login, a push opens the app on the Calendario page, the token is cleared at logout. */
    @Test
    public void push() {
        MainActivity main = login("mario", "mario123");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> fcmLog().contains("OK: Token aggiornato."));
        assertTrue(fcmLog().contains("Token FCM: " + token));

        Map<String, String> data = new HashMap<>();
        data.put("title", "Giornata Conclusa");
        data.put("body", "Hai vinto 2-0 contro Luca FC.");
        data.put("category", "3");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hai vinto 2-0 contro Luca FC.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        MainActivity opened = next(login, MainActivity.class);
        assertEquals(SectionsPagerAdapter.Page.Calendario.ordinal(), ((ViewPager2) opened.findViewById(R.id.pager)).getCurrentItem());

        ShadowLog.clear();
        shadowOf(opened).clickMenuItem(R.id.main_action_logout);
        waitFor(() -> fcmLog().contains("OK: Token aggiornato."));
        assertTrue(fcmLog().contains("Token FCM: "));
        assertTrue(!fcmLog().contains(token));
    }

    private static List<String> fcmLog() {
        return ShadowLog.getLogsForTag("updateFCMToken").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
