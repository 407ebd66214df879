/*
 * Application subclass that keeps a static handle to itself so static helpers can reach the app
 * context, a lazily built Volley queue and package-named preferences files. Lifecycle callbacks
 * record the most recently resumed activity, and showSnackbar anchors a styled snackbar to that
 * activity after a background thread waits out the loading flag and hands off to the main thread.
 * instance, PREFS_NAME and scale are all assigned in onCreate, so every static member depends on
 * it having run.
 */
package com.telverio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

public class CustomApplication extends MultiDexApplication {
    public static final int JSON_REQUEST_TIMEOUT = 8000; // 8 sec
    public static final int JSON_REQUEST_RETRIES = 0;
    public static final int SOCKET_REQUEST_TIMEOUT = 5000; // 5 sec
    public static final String PREFS_FAV_PLAYERS_KEY = "fav_players_key";

    private static final Handler mHandler = new Handler();

    /**
     * Set to the package name in onCreate and used as the base of the preferences file names built
     * below.
     */
    public static String PREFS_NAME;

    private Snackbar m_Snackbar   = null;
    /**
     * Display density captured in onCreate; until then dpToPixel returns 0 for any positive dp.
     */
    private static float scale;
    private final MyActivityLifecycleCallbacks mCallbacks = new MyActivityLifecycleCallbacks();

    private static CustomApplication instance = null;
    /**
     * Volatile because the snackbar waiting thread polls it while other threads set and clear it.
     */
    private static volatile boolean isLoading = false;
    private RequestQueue requestQueue = null;

    /**
     * Only onActivityResumed does anything: it stores the activity so the app can reach the one
     * most recently brought to the foreground, and the reference is not cleared on pause or
     * destroy.
     */
    public static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public Activity lastActivity = null;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override
        public void onActivityStarted(Activity activity) { }
        @Override
        public void onActivityResumed(Activity activity) { lastActivity = activity; }
        @Override
        public void onActivityPaused(Activity activity) { }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    /**
     * The one queue for the app's JSON requests, started on first use and kept while the app runs.
     */
    public static synchronized RequestQueue getRequestQueue() {
        // instance is dereferenced here, so a call before onCreate throws NullPointerException;
        // synchronized so two first callers cannot both build a queue.
        if (instance.requestQueue == null)
            instance.requestQueue = Volley.newRequestQueue(instance);
        return instance.requestQueue;
    }

    public Activity getLastActivity() {
        return mCallbacks.lastActivity;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        PREFS_NAME = this.getPackageName();
        scale = getResources().getDisplayMetrics().density;

        registerActivityLifecycleCallbacks(mCallbacks);
        super.onCreate();
    }

    public void setLoadingStarted() {
        isLoading = true;
    }

    public void setLoadingCompleted() {
        isLoading = false;
    }

    /**
     * Runs the task inline when already on the main looper's thread, otherwise posts it to
     * mHandler, so callers on any thread can use it.
     */
    private static void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread() ) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void showSnackbar(final Context context, final CharSequence text) {
        showSnackbar(context, text, false);
    }

    /**
     * Returns at once: a new thread checks isLoading every 500 ms and only after reading false
     * passes showSnackbarAsync to runOnUiThread; loading that ends 1.2 s after the call is seen as
     * finished at the check made 1.5 s in.
     */
    public void showSnackbar(final Context context, final CharSequence text, final boolean isHtml) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isLoading) {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSnackbarAsync(context, text, isHtml);
                    }
                });
            }
        });

        thread.start();
    }

    private void showSnackbarAsync(final Context context, final CharSequence text, final boolean isHtml) {
        closeSnackbar();

        // When no activity has been resumed yet, nothing is shown and the previous snackbar stays
        // dismissed.
        if (getLastActivity() != null) {
            m_Snackbar = Snackbar.make(getLastActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
            m_Snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

            View snackbarView = m_Snackbar.getView();

            snackbarView.setBackground(Utils.getDrawable(context, R.drawable.snackbar_background));

            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Utils.getColor(context, R.color.snackbar_fg_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setMaxLines(5);

            // The 5 dp margins are applied only when the text view sits in a LinearLayout; other
            // layout params are left unchanged.
            if (textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                int margin = (int) Utils.convertDpToPx(context, 5);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.setMargins(margin, margin, margin, margin);
                textView.setLayoutParams(params);
            }

            // HTML text is parsed and keeps default gravity, while plain text, already set by
            // Snackbar.make, is centered.
            if (isHtml) {
                textView.setText(Utils.fromHtml(text.toString()));
            } else {
                textView.setGravity(Gravity.CENTER);
            }

            m_Snackbar.show();
        }
    }

    public void closeSnackbar() {
        if (m_Snackbar != null) {
            m_Snackbar.dismiss();
            m_Snackbar = null;
        }
    }

    /**
     * Rounds to the nearest pixel for non-negative values: 3 dp at density 2.625 gives 7.875 + 0.5
     * = 8.375, cast to 8, where truncation alone would give 7.
     */
    public static int dpToPixel(int dp) {
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The file is PREFS_NAME alone when instance is null or empty, otherwise PREFS_NAME plus an
     * underscore and instance, so "x" appends "_x". The key is removed and the set written in two
     * separate edits, each applied asynchronously in order.
     */
    public static void saveStringSet(String instance, String key, Set<String> set) {
        SharedPreferences preferencesMgr  = getContext().getSharedPreferences(PREFS_NAME + (TextUtils.isEmpty(instance) ? "" : "_" + instance), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesMgr.edit();
        editor.remove(key);
        editor.apply();

        editor = preferencesMgr.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }

    public static Set<String> loadStringSet(String instance, String key) {
        SharedPreferences preferencesMgr = getContext().getSharedPreferences(PREFS_NAME + (TextUtils.isEmpty(instance) ? "" : "_" + instance), Context.MODE_PRIVATE );

        // A missing key yields a new empty HashSet rather than null.
        return preferencesMgr.getStringSet(key, new HashSet<String>());
    }
}
