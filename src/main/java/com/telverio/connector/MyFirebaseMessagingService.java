/*
 * Turns incoming data messages into system notifications that reopen LoginActivity with the
 * message's category as the "pushnotification" extra. A message is shown only if its data has all
 * of "title", "body" and "category", and any other message is ignored. Each shown message takes a
 * new number from a process-wide counter, used as both its notification id and its pending-intent
 * request code, so notifications stack instead of replacing each other. onNewToken only logs the
 * token.
 */
package com.telverio.connector;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telverio.gui.LoginActivity;
import com.telverio.matiasma.gui.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Starts at 0, so the first id is 1. It restarts whenever the process restarts, so ids repeat
     * across runs.
     */
    private final static AtomicInteger notificationCounter = new AtomicInteger(0);

    private static int getID() {
        return notificationCounter.incrementAndGet();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().containsKey("body") && remoteMessage.getData().containsKey("category")) {
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            // CLEAR_TOP removes activities above an existing LoginActivity, so the tap lands on it
            // with the new extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pushnotification", remoteMessage.getData().get("category"));
            // each notification gets its own pending intent, so a newer push keeps the older one's category
            int id = getID();
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // On API 26 and above this id is replaced by the channel set below, and older versions
            // ignore channels.
            String channelId = "channel_id";
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setContentText(remoteMessage.getData().get("body"))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                    R.mipmap.ic_launcher))
                            .setSmallIcon(R.mipmap.ic_stat_call_white)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs for every message. Creating a channel that already exists does not reset
                // its importance.
                NotificationChannel channel = new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId("Your_channel_id");
            }

            // The counter id keeps earlier notifications from being overwritten.
            notificationManager.notify(id, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(@androidx.annotation.NonNull String s) {
        Log.d("ContentValues", "Refreshed token: " + s);
    }
}
