/*
 * Manages incoming-call notifications on Android. A static initializer registers five notification
 * channels, and scheduleMissedCallAlarm sets a 40-second wakeup alarm for each call guid. The
 * static pendingAlarms map ties each guid to its alarm PendingIntent and notification ID, and
 * every cancel path reads it. When the alarm fires, ConvertIncomingToMissedNotificationAlarm
 * cancels the notification, drops the map entry and calls showMissedCall. When the PendingIntent
 * returned by scheduleMissedCallAlarm is sent instead, ClearAlarmJobs cancels the alarm.
 */
package com.elnorel.elnorel.feature.legacy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.utils.PendingIntentFlags;

import app.support.Logger2;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Triple;

/**
 * Declared abstract, with every member static, so no instance is made. Its name matches
 * android.app.NotificationManager, which is why the system service type is written with its full
 * package name.
 */
public abstract class NotificationManager {
    private static int requestCodeBase = 138;
    public static int callCounter = 0;
    private static String TAG = "NotificationManager";
    private static final AtomicInteger nextNotificationId = new AtomicInteger(568);
    /**
     * Maps a call guid to a Triple of the timer PendingIntent, the timer Intent and the
     * notification ID. scheduleMissedCallAlarm fills it; cancelAlarms and the timer receiver
     * remove entries. ConcurrentHashMap lets receivers change it while another loop walks it.
     */
    private static final Map pendingAlarms = new ConcurrentHashMap();
    /**
     * Its keys are compared with call guids in removeGuidFromRemoteViewMap, which logs every key
     * and removes a matching one.
     */
    private static final Map remoteViews = new ConcurrentHashMap();
    /**
     * The leading 0 is the delay before the first buzz. The 40 values after it alternate one
     * second on and one second off, so the pattern runs 40,000 ms, the same span as the
     * missed-call alarm.
     */
    private static final long[] VIBRATION_PATTERN = {0,
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
    /**
     * RING_URI and VIBRATION_PATTERN must stay above the static block. Static initializers run in
     * textual order, so moved below it they would still be null when the call channel is built.
     */
    private static Uri RING_URI = Uri.parse("android.resource://com.elnorel.elnorel/raw/ring");

    /**
     * Hands the nested receivers the live map itself, not a copy, so their removals change the
     * shared state.
     */
    static Map getPendingAlarms() {
        return pendingAlarms;
    }

    static {
        // Runs once, when the class is first loaded, and needs
        // ElnoRelApplication.getInstance() to be set by then. Channels are created here so any
        // later notification finds its channel ID.
        Context applicationContext = ElnoRelApplication.getInstance().getApplicationContext();
        // If the context or the service lookup gives null, the block creates no channels and does
        // not throw.
        if (applicationContext != null) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) applicationContext.getSystemService("notification");
            if (notificationManager != null) {
                // IMPORTANCE_HIGH lets call notifications make sound and show as heads-up, and
                // VISIBILITY_PUBLIC shows their full content on the lock screen.
                NotificationChannel notificationChannel = new NotificationChannel("com.elnorel.CALL", "Incoming calls", android.app.NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(-65536);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Ring audio uses notification-ringtone usage on the ring stream. Android
                // ignores sound and vibration changes when an existing channel ID is created
                // again, so edits here don't reach existing installs.
                notificationChannel.setSound(RING_URI, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(VIBRATION_PATTERN);
                notificationManager.createNotificationChannel(notificationChannel);
                // Low importance makes missed-call notifications arrive without sound, and private
                // visibility hides their content on the lock screen.
                NotificationChannel notificationChannel2 = new NotificationChannel("com.elnorel.MISSED_CALLS", "Missed calls", android.app.NotificationManager.IMPORTANCE_LOW);
                notificationChannel2.setShowBadge(true);
                notificationChannel2.enableLights(true);
                notificationChannel2.setLightColor(-16776961);
                notificationChannel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel2);
                NotificationChannel notificationChannel3 = new NotificationChannel("com.elnorel.MESSAGE", "Messages", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel3.setShowBadge(true);
                notificationChannel3.enableLights(true);
                notificationChannel3.setLightColor(-16776961);
                notificationChannel3.enableVibration(true);
                notificationChannel3.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel3);
                NotificationChannel notificationChannel4 = new NotificationChannel("com.elnorel.BLUETOOTH", "Location Services", android.app.NotificationManager.IMPORTANCE_HIGH);
                notificationChannel4.enableLights(true);
                notificationChannel4.setLightColor(-16711936);
                notificationChannel4.enableVibration(true);
                notificationChannel4.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel4.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel4);
                NotificationChannel notificationChannel5 = new NotificationChannel("com.elnorel.DOOR_RELEASED", "Door released", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel5.setShowBadge(true);
                notificationChannel5.enableLights(true);
                notificationChannel5.setLightColor(-16776961);
                notificationChannel5.enableVibration(true);
                notificationChannel5.setShowBadge(false);
                notificationChannel5.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel5);
            }
        }
    }

    /**
     * Sets the alarm that takes the ringing call's notification away when nobody has answered it
     * 40 seconds on (once per call), and returns the notification's dismissal, which clears the
     * alarms. The missed call itself comes from the backend's status push.
     */
    public static PendingIntent scheduleMissedCallAlarm(Context context, String guid, int notificationId, String sourceName) {
        // This broadcast is the one handed back to the caller; ClearAlarmJobs receives it and
        // cancels this guid's alarm.
        Intent clearAlarmsIntent = new Intent(context, ClearAlarmJobs.class);
        clearAlarmsIntent.putExtra("guid", guid);
        // Both PendingIntents use notificationId as their request code, but they target different
        // receiver classes. The system therefore keeps two separate PendingIntents instead of one
        // replacing the other.
        PendingIntent clearAlarms = PendingIntent.getBroadcast(context, notificationId, clearAlarmsIntent, PendingIntentFlags.flags());
        // A guid already scheduled keeps its first alarm. A repeat call for the same guid returns
        // a fresh dismissal intent but does not push the 40-second deadline back.
        if (pendingAlarms.containsKey(guid)) {
            return clearAlarms;
        }
        Intent timerIntent = new Intent(context, ConvertIncomingToMissedNotificationAlarm.class);
        timerIntent.putExtra("guid", guid);
        timerIntent.putExtra("sourceName", sourceName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, timerIntent, PendingIntentFlags.flags());
        // Kept before the alarm is set, so that the receiver and the cancels find the call by its guid.
        pendingAlarms.put(guid, new Triple<>(pendingIntent, timerIntent, notificationId));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; 40000 ms is 40 seconds. Because set is not an exact alarm, newer Android
            // versions may deliver it somewhat later.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 40000, pendingIntent);
        }
        return clearAlarms;
    }

    public static final class ConvertIncomingToMissedNotificationAlarm extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String guid = intent.getStringExtra("guid");
            // Runs before the remove on the next line, because cancelNotification looks the guid
            // up in pendingAlarms to find the notification ID. If the entry were removed first,
            // the notification would stay up.
            NotificationManager.cancelNotification(context, guid);
            NotificationManager.getPendingAlarms().remove(intent.getStringExtra("guid"));
            // A missing sourceName becomes an empty string rather than null.
            String sourceName = intent.hasExtra("sourceName") ? intent.getStringExtra("sourceName") : "";
            // The timer intent built in scheduleMissedCallAlarm carries only guid and sourceName.
            // On that path the image is therefore null and has_someone_answered takes its false
            // default.
            NotificationManager.showMissedCall(context, (Bitmap) intent.getParcelableExtra("image"), sourceName,
                    intent.getBooleanExtra("has_someone_answered", false), guid);
        }
    }

    public static final class ClearAlarmJobs extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Without a guid extra, getStringExtra returns null, and cancelAlarms treats null as a
            // request to cancel every pending alarm.
            NotificationManager.cancelAlarms(context, intent.getStringExtra("guid"));
        }
    }

    public static void cancelAllAlarms(Context context) {
        cancelAlarms(context, null);
    }

    /**
     * A null guid cancels every pending alarm; otherwise only that guid's alarm is cancelled. An
     * unknown guid maps to a null value and is skipped.
     */
    public static void cancelAlarms(Context context, String guid) {
        // With no alarm service, nothing is cancelled and pendingAlarms is left as it is.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        if (alarmManager != null) {
            Set<Map.Entry> hashSet = new HashSet();
            if (guid != null) {
                // Wrapping the single lookup as an entry lets the loop below handle one guid and
                // all guids the same way.
                hashSet.add(new AbstractMap.SimpleImmutableEntry(guid, (Triple) pendingAlarms.get(guid)));
            } else {
                // This is the map's live entry view. ConcurrentHashMap allows the removes inside
                // the loop while the view is walked, without a ConcurrentModificationException.
                hashSet = pendingAlarms.entrySet();
            }
            for (Map.Entry entry : hashSet) {
                Triple triple = (Triple) entry.getValue();
                if (triple != null) {
                    // Each cancelled guid also loses its remoteViews entry.
                    removeGuidFromRemoteViewMap((String) entry.getKey());
                    // The first value is cancelled as the alarm's PendingIntent before its
                    // entry is removed.
                    alarmManager.cancel((PendingIntent) triple.getFirst());
                    pendingAlarms.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Unlike cancelAlarms, it only reads pendingAlarms, which is why the timer receiver can call
     * it before dropping the entry.
     */
    public static boolean cancelNotification(Context context, String guid) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            // TextUtils.isEmpty treats null and an empty string alike, so both cancel the
            // notification of every pending call; this branch leaves remoteViews as it is.
            if (TextUtils.isEmpty(guid)) {
                for (Map.Entry entry : (Set<Map.Entry>) pendingAlarms.entrySet()) {
                    Triple triple2 = (Triple) entry.getValue();
                    if (triple2 != null) {
                        // The third value is cast to Integer and used as the notification ID.
                        notificationManager.cancel(((Integer) triple2.getThird()).intValue());
                    }
                }
            } else {
                // A guid with no entry cancels nothing.
                Triple triple3 = (Triple) pendingAlarms.get(guid);
                if (triple3 != null) {
                    notificationManager.cancel(((Integer) triple3.getThird()).intValue());
                    removeGuidFromRemoteViewMap(guid);
                }
            }
        }
        return false;
    }

    public static void removeGuidFromRemoteViewMap(String guid) {
        // Logs every key on each call, whether or not the guid matches.
        for (Map.Entry entry : (Set<Map.Entry>) remoteViews.entrySet()) {
            Logger2.info(TAG, "removeGuidFromRemoteViewMap. remoteViewMap " + ((String) entry.getKey()));
        }
        if (guid != null) {
            Map map = remoteViews;
            if (map.containsKey(guid)) {
                map.remove(guid);
                Logger2.info(TAG, "removeGuidFromRemoteViewMap. remoteViewMap " + guid + " found and deleted");
                return;
            }
        }
        // Reached for a null guid as well as an unknown one; a null guid is printed as the word
        // null.
        Logger2.info(TAG, "removeGuidFromRemoteViewMap. remoteViewMap guid doesn't found. Guid " + (guid == null ? "null" : guid));
    }

    /**
     * Only writes a log line with the answered flag, source type and guid.
     */
    public static void showMissedCall(Context context, Bitmap bitmap, String sourceType, boolean answered, String guid) {
        Logger2.info(TAG, "showMissedCall old logic. Answered" + answered + ". SourceType " + sourceType + ". Guid " + guid);
    }
}
