/*
 * The static calls share three fields. The masked views are held weakly, so a view drops out once
 * nothing else holds it. The user id is the last one identified, and anonymize clears it. The
 * running flag is set by restart and cleared by shutdown, and each of those two calls also tells
 * the one registered status listener, if there is one.
 */
package com.fullstory;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for FullStory's session-capture SDK (com.fullstory:instrumentation-full, which the
 * registry does not serve). Nothing is captured or sent: its log calls write to logcat, the calls
 * that its instrumentation wraps (image resources, web view clients, bitmaps, crash handler) do
 * the plain Android call, masked views are remembered, and the session calls only keep the state
 * that the app can read back (identity, started or shut down) and tell the status listener.
 */
public final class FS {
    private static final Set<View> masked = Collections.newSetFromMap(new WeakHashMap<>());
    private static FSStatusListener listener;
    private static String userId;
    private static boolean running = true;

    private FS() {
    }

    public static void init(Application application, Context base) {
    }

    public static void log_v(String tag, String message) { Log.v(tag, message); }
    public static void log_d(String tag, String message) { Log.d(tag, message); }
    public static void log_i(String tag, String message) { Log.i(tag, message); }
    public static void log_w(String tag, String message) { Log.w(tag, message); }
    public static void log_e(String tag, String message) { Log.e(tag, message); }
    public static void log_v(String tag, String message, Throwable t) { Log.v(tag, message, t); }
    public static void log_d(String tag, String message, Throwable t) { Log.d(tag, message, t); }
    public static void log_i(String tag, String message, Throwable t) { Log.i(tag, message, t); }
    public static void log_w(String tag, String message, Throwable t) { Log.w(tag, message, t); }
    public static void log_e(String tag, String message, Throwable t) { Log.e(tag, message, t); }

    public static void mask(View view) { if (view != null) masked.add(view); }
    public static void unmask(View view) { masked.remove(view); }
    public static boolean isMasked(View view) { return masked.contains(view); }

    public static void Resources_setImageResource(ImageView view, int resId) { view.setImageResource(resId); }
    public static void setWebViewClient(WebView view, WebViewClient client) { view.setWebViewClient(client); }
    public static void trackWebView(WebView view) { }
    public static void okhttp_addInterceptors(Object builder) { }
    public static URLConnection urlconnection_wrapInstance(URLConnection connection) { return connection; }
    public static void bitmap_recycle(Bitmap bitmap) { bitmap.recycle(); }

    public static void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void registerStatusListener(FSStatusListener statusListener) { listener = statusListener; }

    /**
     * The properties are dropped here, whereas FullStory's identify also attaches them to the
     * user.
     */
    public static void identify(String uid, Map<String, Object> properties) { userId = uid; }
    public static void anonymize() { userId = null; }
    public static String currentUserId() { return userId; }
    public static void event(String name, Map<String, Object> properties) { }

    public static void restart() {
        running = true;
        if (listener != null) listener.onSession(new FSSessionData(null));
    }

    public static void shutdown() {
        running = false;
        if (listener != null) listener.onFSDisabled(new FSReason(0, "shutdown"));
    }

    public static boolean isRunning() { return running; }
}
