// Stands in for Firebase Cloud Messaging, which needs Google's servers: the token is made and kept on the device.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.telverio.CustomApplication;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS_NAME = "firebase_messaging";
    private static final String TOKEN_KEY = "token";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Unlike Firebase, which fetches the token from its servers asynchronously, this stub returns
     * an already completed task with a locally stored random UUID.
     */
    public Task<String> getToken() {
        SharedPreferences prefs = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN_KEY, token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(TOKEN_KEY).apply();
        return Tasks.forResult(null);
    }
}
