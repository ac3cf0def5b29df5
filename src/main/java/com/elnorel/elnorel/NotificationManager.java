/*
 * Creates the app's notification channels once, when the class loads, then posts and tracks its
 * notifications: door released or opened, new messages, missed calls and incoming calls. An
 * incoming call gets a fresh id from the shared counter, two custom layouts, a 40-second alarm and
 * entries in pendingAlarms and remoteViewsByGuid, all keyed by the call guid. The alarm, or an
 * early fireAlarmJobs call, delivers a broadcast to ConvertIncomingToMissedNotificationAlarm,
 * which cancels the call notification and drops the guid. The caller image loads asynchronously
 * and is written into the stored layouts before the notification is posted again. The cancel and
 * fire methods only act on a guid after showIncomingCallNotification has stored it.
 */
package com.elnorel.elnorel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elnorel.elnorel.api.Call;
import com.elnorel.elnorel.api.CallStatus;
import com.elnorel.elnorel.call.CallNotifier;
import com.elnorel.elnorel.call.IncomingCallActivity;
import com.elnorel.elnorel.core.context.AppContextProvider;
import com.elnorel.elnorel.utils.NotificationActionService;
import com.elnorel.elnorel.utils.PermissionChecker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Triple;

public class NotificationManager {

    /**
     * Pattern entries alternate off and on durations, starting with off: the leading 0 starts
     * vibration at once, and each following 1000 ms pair gives one second of vibration and one
     * second of pause. It is used by both the call channel and the call notification builder.
     */
    private static final long[] vibrationPattern = {0L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
            1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
            1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L};
    /**
     * The package name is fixed in this string, while getIncomingCallSound builds its fallback
     * from the runtime package name.
     */
    private static Uri ringtoneUri = Uri.parse("android.resource://com.elnorel.elnorel/raw/ring");
    /**
     * A single fixed id makes each new message notification replace the previous one instead of
     * stacking.
     */
    private static int messageNotificationId = 138;
    /**
     * Shared source of PendingIntent request codes and notification ids, so values from the two
     * uses never collide; the first value handed out is 569, because incrementAndGet runs before
     * returning.
     */
    private static final AtomicInteger nextRequestCode = new AtomicInteger(568);
    /**
     * Incremented by showNewMessageNotification and reset by clearMessageNotifications; it drives
     * both the title choice and the count put into the message intent.
     */
    public static int unreadMessageCount = 0;
    /**
     * Per call guid: the alarm PendingIntent, the Intent it wraps (kept so fireAlarmJob can
     * broadcast it early), and the call's notification id. The concurrent map lets entries be
     * removed while its entry set is iterated.
     */
    private static final Map<String, Triple<PendingIntent, Intent, Integer>> pendingAlarms = new ConcurrentHashMap();
    /**
     * Holds each call's layouts and built notification only from posting until the caller image is
     * applied, fails to load, or the call's alarms or notification are cancelled.
     */
    private static final Map<String, CallNotificationEntry> remoteViewsByGuid = new ConcurrentHashMap<>();
    private static String logTag = "NotificationManager";

    static {
        // The static block runs once per class load, so if no context is available at that moment,
        // the channels are not created by this class later.
        Context context = AppContextProvider.getContext();
        // Notification channels exist only from Android O; on older releases, the per-notification
        // settings in the builders apply instead.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // High importance, a ringtone usage and a ring stream let the call channel ring
                // and show on the lock screen. On O and later, the channel's sound and vibration
                // apply, not the builder's.
                NotificationChannel incomingCallChannel = new NotificationChannel("com.elnorel.CALL", "Incoming calls", android.app.NotificationManager.IMPORTANCE_HIGH);
                incomingCallChannel.enableLights(true);
                incomingCallChannel.setLightColor(Color.RED);
                incomingCallChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                AudioAttributes incomingCallAudioAttributes = new AudioAttributes.Builder().
                        setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
                        setLegacyStreamType(AudioManager.STREAM_RING).
                        setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).
                        build();
                incomingCallChannel.setSound(ringtoneUri, incomingCallAudioAttributes);
                incomingCallChannel.enableVibration(true);
                incomingCallChannel.setVibrationPattern(vibrationPattern);
                notificationManager.createNotificationChannel(incomingCallChannel);

                // Low importance keeps missed-call notifications silent while still showing a
                // badge.
                NotificationChannel missedCallsChannel = new NotificationChannel("com.elnorel.MISSED_CALLS", "Missed calls", android.app.NotificationManager.IMPORTANCE_LOW);
                missedCallsChannel.setShowBadge(true);
                missedCallsChannel.enableLights(true);
                missedCallsChannel.setLightColor(Color.BLUE);
                missedCallsChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(missedCallsChannel);
                NotificationChannel messagesChannel = new NotificationChannel("com.elnorel.MESSAGE", "Messages", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                messagesChannel.setShowBadge(true);
                messagesChannel.enableLights(true);
                messagesChannel.setLightColor(Color.BLUE);
                messagesChannel.enableVibration(true);
                messagesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(messagesChannel);
                NotificationChannel bluetoothChannel = new NotificationChannel("com.elnorel.BLUETOOTH", "Location Services", android.app.NotificationManager.IMPORTANCE_HIGH);
                bluetoothChannel.enableLights(true);
                bluetoothChannel.setLightColor(Color.GREEN);
                bluetoothChannel.enableVibration(true);
                bluetoothChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                bluetoothChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(bluetoothChannel);
                NotificationChannel doorReleasedChannel = new NotificationChannel("com.elnorel.DOOR_RELEASED", "Door released", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                doorReleasedChannel.setShowBadge(true);
                doorReleasedChannel.enableLights(true);
                doorReleasedChannel.setLightColor(Color.BLUE);
                doorReleasedChannel.enableVibration(true);
                doorReleasedChannel.setShowBadge(false);
                doorReleasedChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(doorReleasedChannel);
            }
        }
    }

    /**
     * The method body is empty; the call is needed only to force class loading, and with it the
     * static block, at a chosen moment.
     */
    public static void initialize(Context context) {
        // Referencing this class runs the static initializer, which creates the notification channels.
    }

    public static void cancelAllAlarmJobs(Context context) {
        // A null guid selects every pending alarm in cancelAlarmJobs.
        cancelAlarmJobs(context, null);
    }

    public static void cancelAlarmJobs(Context context, String guid) {
        // When the alarm service is unavailable, nothing is cancelled, and both maps keep their
        // entries.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        if (alarmManager != null) {
            Set<Map.Entry<String, Triple<PendingIntent, Intent, Integer>>> anied = new HashSet<>();

            // For one guid, the entry is wrapped in a single-element set so that one loop serves
            // both cases; if the guid has no alarm, the value is null, and the loop skips it.
            if (guid != null) {
                anied
                        .add(new AbstractMap.SimpleImmutableEntry<>(guid,
                                pendingAlarms.get(guid))
                        );
            } else {
                // Iterating the live entry set while removing from the concurrent map is allowed,
                // since its iterators tolerate concurrent removal.
                anied = pendingAlarms.entrySet();
            }

            for (Map.Entry<String, Triple<PendingIntent, Intent, Integer>> anyCallNoti : anied) {
                Triple<PendingIntent, Intent, Integer> entry
                        = anyCallNoti.getValue();
                if (entry != null) {
                    // The guid's layouts are dropped too, so a caller image that arrives later is
                    // not posted for a call whose alarm was cancelled.
                    removeGuidFromRemoteViewMap(anyCallNoti.getKey());
                    alarmManager.cancel(entry.getFirst());
                    pendingAlarms.remove(anyCallNoti.getKey());
                }
            }
        }
    }

    /**
     * Returns true only when at least one message notification was counted. The fixed message id
     * is cancelled, and the counter restarts at zero.
     */
    public static boolean clearMessageNotifications(Context context) {
        if (unreadMessageCount > 0) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(messageNotificationId);
            }
            unreadMessageCount = 0;
            return true;
        }
        return false;
    }

    /**
     * An empty or null guid cancels every call notification but leaves both maps untouched. A
     * given guid cancels that call's notification and drops its layouts, while its pendingAlarms
     * entry stays for the caller to remove.
     */
    public static boolean cancelCallNotifications(Context context, String guid) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (TextUtils.isEmpty(guid)) {
                for (Map.Entry<String, Triple<PendingIntent, Intent, Integer>> anyCallNoti : pendingAlarms.entrySet()) {
                    Triple<PendingIntent, Intent, Integer> entry
                            = anyCallNoti.getValue();
                    if (entry != null) {
                        notificationManager.cancel(
                                entry.getThird());
                    }
                }
            } else {
                Triple<PendingIntent, Intent, Integer> entry
                        = pendingAlarms.get(guid);
                if (entry != null) {
                    notificationManager.cancel(
                            entry.getThird());
                    removeGuidFromRemoteViewMap(guid);
                }
            }
        }

        return false;
    }

    /**
     * Sends the missed-call broadcast now instead of waiting for the 40-second alarm. An empty
     * guid does this for every pending call. Entries stay in pendingAlarms here; the receiver
     * removes them.
     */
    public static void fireAlarmJobs(Context context, String guid, Boolean hasSomeoneAnswered) {
        if (TextUtils.isEmpty(guid)) {
            for (Map.Entry<String, Triple<PendingIntent, Intent, Integer>> anyCallNoti : pendingAlarms.entrySet()) {
                fireAlarmJob(context, anyCallNoti.getValue(), hasSomeoneAnswered);
            }
        } else {
            fireAlarmJob(context, pendingAlarms.get(guid), hasSomeoneAnswered);
        }
    }

    private static void fireAlarmJob(Context context, Triple<PendingIntent, Intent, Integer> entry, Boolean hasSomeoneAnswered) {
        if (entry != null) {
            // The stored Intent object itself gets the answered flag, so the same extras reach
            // ConvertIncomingToMissedNotificationAlarm through sendBroadcast.
            Intent intent = entry.getSecond();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

            if (alarmManager != null) {
                // The scheduled alarm is cancelled first, so the receiver runs once, from this
                // broadcast, rather than again when the 40 seconds pass.
                alarmManager.cancel(entry.getFirst());
            }

            intent.putExtra("has_someone_answered", hasSomeoneAnswered);
            context.sendBroadcast(intent);
        } else {
            Logger.log(logTag + "/fireAlarmJobsForMultipleDevices", "no intent to cancel");
        }
    }

    /**
     * Posts a door notification that opens TabActivity with the door_opened_qr extra, then removes
     * any incoming-call notification for the same guid.
     */
    public static void showDoorOpenedNotification(Context context, Bitmap image, String guid, String title, String unitName) {

        Intent intent = new Intent(context, TabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("door_opened_qr", true);

        // A fresh request code keeps this PendingIntent apart from earlier ones, so
        // FLAG_UPDATE_CURRENT does not change the extras of notifications already shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.elnorel.DOOR_RELEASED");

        mBuilder.z(R.drawable.ic_launcher);
        mBuilder.j(pendingIntent);
        mBuilder.l(title);
        mBuilder.k(unitName);

        mBuilder.o(-1);
        mBuilder.f(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.g(Notification.CATEGORY_EVENT);
        }

        // The picture style is skipped on devices whose manufacturer is Xiaomi, in any letter
        // case; elsewhere it is used whenever an image is given.
        if (image != null && !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.h(image);
            mBuilder.setStyle(style);
        }

        android.app.NotificationManager mNotifyMgr =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // A fresh id per call makes door notifications stack rather than replace each other.
            mNotifyMgr.notify(nextRequestCode(), mBuilder.b());
        }
        Logger.log(logTag + "/doorOpened", "Shown");

        // Only the call whose key equals guid is matched; a null guid matches nothing, and no call
        // notification is cancelled.
        for (Map.Entry<String, Triple<PendingIntent, Intent, Integer>> anyCallNoti : pendingAlarms.entrySet()) {
            if (anyCallNoti.getKey().equals(guid)) { // cancel the call notification for this guid
                mNotifyMgr.cancel(
                        anyCallNoti.getValue().getThird());
            }
        }
    }

    /**
     * Posts or replaces the single message notification. With two or more unread messages, the
     * title passed in is replaced with the plural string. For the first message, the text is used
     * when present, and otherwise the singular string replaces the title.
     */
    public static void showNewMessageNotification(Context context, String title, String text, String unitId) {
        int notificationId = messageNotificationId;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.elnorel.MESSAGE");
        mBuilder.z(R.drawable.ic_launcher);
        mBuilder.l(title);

        // The counter is raised before the checks below, so the first message sees 1 and the
        // second sees 2 and takes the plural branch.
        unreadMessageCount += 1;

        if (unreadMessageCount > 1) {
            mBuilder.l(context.getString(R.string.notification_manager_new_messages));
        } else if (!TextUtils.isEmpty(text)) {
            mBuilder.k(text);
        } else {
            mBuilder.l(context.getString(R.string.notification_manager_new_message));
        }

        if (!TextUtils.isEmpty(text)) {
            mBuilder.D(text);
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.g("msg");
        }

        mBuilder.v(unreadMessageCount);

        Intent targetIntent = new Intent(context, TabActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The tapped intent carries the current unread count and the unit of the latest message.
        targetIntent.putExtra("new_elnorel_message", unreadMessageCount);
        targetIntent.putExtra("new_elnorel_message_unit_id", unitId);

        // A constant request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras, so a tap always delivers the latest count and unit id.
        mBuilder.j(PendingIntent.getActivity(context, 1, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.f(true);
        mBuilder.o(-1);
        android.app.NotificationManager mNotifyMgr =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(notificationId, mBuilder.b());
        }
    }

    /**
     * An exact match on NOTIFICATION_OPEN_PERMISSION_ACTIVITY opens PermissionActivity with the
     * call guid and the given request code as notification id. Any other target opens
     * IncomingCallActivity with only the guid. The target must be non-null, since equals is called
     * on it.
     */
    private static Intent buildActionIntent(String target, Context context, String guid, int requestCode) {
        Intent intent;
        if (target.equals("NOTIFICATION_OPEN_PERMISSION_ACTIVITY")) {
            intent = new Intent(context, PermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PermissionActivity.EXTRA_FROM_NOTIFICATION, true);
            intent.putExtra(PermissionActivity.EXTRA_INCOMING_CALL, true);
            intent.putExtra(PermissionActivity.EXTRA_CALL_GUID, guid);
            intent.putExtra(PermissionActivity.EXTRA_NOTIFICATION_ID, requestCode);
        } else {
            intent = new Intent(context, IncomingCallActivity.class);
            intent.putExtra("guid", guid);
        }

        return intent;
    }

    /**
     * Same flow as showDoorOpenedNotification, with the post time captured before building and no
     * call notification cancelled.
     */
    public static void showDoorReleasedNotification(Context context, String title, String unitName, Bitmap image) {
        long when = System.currentTimeMillis();

        Intent intent = new Intent(context, TabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("door_opened_qr", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.elnorel.DOOR_RELEASED");

        mBuilder.z(R.drawable.ic_launcher);
        mBuilder.j(pendingIntent);
        mBuilder.l(title);
        mBuilder.k(unitName);
        mBuilder.G(when);
        mBuilder.o(-1);
        mBuilder.f(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.g(Notification.CATEGORY_EVENT);
        }

        if (image != null && !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.h(image);
            mBuilder.setStyle(style);
        }

        android.app.NotificationManager mNotifyMgr =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(nextRequestCode(), mBuilder.b());
        }
        Logger.log(logTag + "/doorReleased", "Shown");
    }

    /**
     * Returns a new square bitmap whose side is the shorter input side, holding the centred square
     * of the input clipped to a circle. For a 300x200 input, the side is 200, the source rect is
     * (50,0,250,200) and the radius is 100.
     */
    private static Bitmap cropToCircle(Bitmap scaleBitmapImage) {
        if (scaleBitmapImage == null) return null;

        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        Bitmap targetBitmap;
        Rect from;
        Rect to;
        Float cornerRadius;

        // Equal sides take the else branch, where top is 0 and the whole image is used.
        if (targetWidth > targetHeight) {
            targetBitmap = Bitmap.createBitmap(targetHeight, targetHeight, Bitmap.Config.ARGB_8888);
            int left = (targetWidth - targetHeight) / 2;
            from = new Rect(left, 0, left + targetHeight, targetHeight);
            to = new Rect(0, 0, targetHeight, targetHeight);
            // Integer halving rounds down: for a 201-pixel side, the radius is 100, so the circle
            // is 200 pixels wide inside the 201-pixel bitmap.
            cornerRadius = (float) (targetHeight / 2);
        } else {
            targetBitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
            int top = (targetHeight - targetWidth) / 2;
            from = new Rect(0, top, targetWidth, top + targetWidth);
            to = new Rect(0, 0, targetWidth, targetWidth);
            cornerRadius = (float) (targetWidth / 2);
        }

        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so the pixels outside the circle stay transparent
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(cornerRadius, cornerRadius, cornerRadius, paint);
        // SRC_IN draws the source only where the circle already has pixels, which clips the photo
        // to the circle; the grey circle colour itself is covered.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, from, to, paint);

        return targetBitmap;
    }

    private static int nextRequestCode() {
        // Atomic, so concurrent callers never receive the same code.
        return nextRequestCode.incrementAndGet();
    }

    /**
     * On O and later, the call channel's sound is returned, which can differ from ringtoneUri if
     * the channel was changed and is null when the channel has no sound. Without the channel, a
     * raw ring resource URI for the running package is built.
     */
    public static Uri getIncomingCallSound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager notificationManager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.elnorel.CALL");
                if (notificationChannel != null) {
                    return notificationChannel.getSound();
                }
            }
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getApplicationContext().getPackageName() + "/raw/ring");
    }

    /**
     * Loading is asynchronous. The preview is applied only if the guid's entry is in
     * remoteViewsByGuid when the load completes. That entry is stored in
     * showIncomingCallNotification before this is called, and only for the INITIALIZING status.
     */
    private static void loadCallerImagePreview(final String callGuid, String imageUrl) {
        // A null guid, or a null or empty URL, only adds a log line here; the load below is still
        // started.
        if (callGuid == null
                || imageUrl == null
                || imageUrl.isEmpty()) {
            Logger.log(NotificationManager.logTag + "/loadCallerImagePreview",
                    "return: callGuid is null " + (callGuid == null) + ", imageUrl is null " + (imageUrl == null));
        }
        Logger.log(NotificationManager.logTag + "/loadCallerImagePreview",
                "Start load image for callGuid:" + callGuid + ", imageUrl is null" + (imageUrl == null));
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log(NotificationManager.logTag + "/loadCallerImagePreview", "Loaded the caller preview image");
                // The loaded bitmap goes to updateNotificationWithPreview, which posts only if the
                // guid's entry is still stored.
                updateNotificationWithPreview(callGuid, loadedImage);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logError(NotificationManager.logTag + "/loadCallerImagePreview", "Cannot load the caller preview image: ", failReason);
                // On failure, the guid's stored layouts are dropped, so a later load for the same
                // entry has nothing to update.
                remoteViewsByGuid.remove(callGuid);
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    /**
     * Logs every stored guid, then removes the given one if present. A null or unknown guid
     * changes nothing and only logs.
     */
    public static void removeGuidFromRemoteViewMap(String guid) {

        for (Map.Entry<String, CallNotificationEntry> callNotficationEntry : remoteViewsByGuid.entrySet()) {
            Logger.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap " + callNotficationEntry.getKey());
        }
        if (guid != null && remoteViewsByGuid.containsKey(guid)) {
            remoteViewsByGuid.remove(guid);
            Logger.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap " + guid + " found and deleted");
        } else {
            Logger.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap guid doesn't found. Guid " +
                    (guid == null ? "null" : guid));
        }
    }

    /**
     * Posts the incoming-call notification for one guid, schedules its conversion to a missed call
     * and starts loading the caller image. Only the INITIALIZING status posts; other statuses are
     * handed to showMissedCallLegacy. The alarm and the pendingAlarms entry are set up in every
     * case.
     */
    public static void showIncomingCallNotification(final Context context, final String callGuid, String imageUrl, Call.NotificationType visitorType, String panelName, String target) {


        String itemName = panelName;

        // A null or empty panel name falls back to the front-door string.
        if (TextUtils.isEmpty(itemName)) {
            itemName = context.getString(R.string.notification_manager_incoming_call_front_door);
        }

        String visitor;

        // Only VISITOR picks the visitor string; every other type is worded as a delivery.
        switch (visitorType) {
            case VISITOR:
                visitor = context.getString(R.string.notification_manager_visitor);
                break;
            default:
                visitor = context.getString(R.string.notification_manager_delivery);
        }

        // One counter value serves as the notification id, the request code of the tap, clear and
        // timer PendingIntents, the action ids and the id stored in both maps.
        int notificationId = nextRequestCode();

        String text = context.getString(R.string.notification_manager_you_have_a_, visitor);
        // For the permission target, notificationId goes into the intent, so PermissionActivity
        // receives the id of this notification.
        Intent targetIntent = buildActionIntent(target, context, callGuid, notificationId);

        targetIntent.putExtra("notification_opened", true);

        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, notificationId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final String packageName = ElnoRelApplication.getContext().getPackageName();

        // Both layouts get identical button handlers and text, and are stored together so the
        // caller image can be added to each later.
        RemoteViews noAnswerPreview = new RemoteViews(packageName, R.layout.notification_small);
        RemoteViews answerPreview = new RemoteViews(packageName, R.layout.notification_large);

        // Decline and open actions carry the guid and the notification id so
        // NotificationActionService can act on this call.
        PendingIntent pendingIntentDecline = new NotificationActionService().buildPendingIntent(NotificationActionService.ACTION_DECLINE, callGuid, notificationId);
        PendingIntent pendingIntentOpen = new NotificationActionService().buildPendingIntent(NotificationActionService.ACTION_OPEN, callGuid, notificationId);

        noAnswerPreview.setOnClickPendingIntent(R.id.btn_decline, pendingIntentDecline);
        noAnswerPreview.setOnClickPendingIntent(R.id.btn_open, pendingIntentOpen);
        noAnswerPreview.setOnClickPendingIntent(R.id.btn_answer, mainPendingIntent);
        noAnswerPreview.setTextViewText(R.id.tv_title, itemName);
        noAnswerPreview.setTextViewText(R.id.tv_message_text, text);

        answerPreview.setOnClickPendingIntent(R.id.btn_decline, pendingIntentDecline);
        answerPreview.setOnClickPendingIntent(R.id.btn_open, pendingIntentOpen);
        answerPreview.setOnClickPendingIntent(R.id.btn_answer, mainPendingIntent);
        answerPreview.setTextViewText(R.id.tv_title, itemName);
        answerPreview.setTextViewText(R.id.tv_message_text, text);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.elnorel.CALL");

        mBuilder.z(R.drawable.ic_launcher);
        mBuilder.j(mainPendingIntent);
        mBuilder.n(noAnswerPreview);
        mBuilder.m(answerPreview);
        mBuilder.w(true);
        mBuilder.o(-1);
        mBuilder.x(1);
        mBuilder.f(true);

        PermissionChecker permissionChecker = new PermissionChecker();

        // The full-screen intent is added only when the permission check passes.
        if (permissionChecker.hasPermission(context)) {
            // A separate request code keeps this PendingIntent apart from mainPendingIntent. Both
            // can target the same activity, and with one shared code FLAG_UPDATE_CURRENT would put
            // is_full_screen_intent into the tap intent too.
            int requestCode = nextRequestCode();
            Intent fullScreenIntent = buildActionIntent(target, context, callGuid, requestCode);
            fullScreenIntent.putExtra("is_full_screen_intent", true);
            PendingIntent fullScreenPendingIntent =
                    PendingIntent.getActivity(context, requestCode, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setFullScreenIntent(fullScreenPendingIntent, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.g(Notification.CATEGORY_CALL);
        }

        // These apply before Android O; from O, the call channel's sound and vibration are used.
        mBuilder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
        mBuilder.setVibrate(vibrationPattern);

        Intent clearAlarmsIntent = new Intent(context, ClearAlarmJobs.class);
        clearAlarmsIntent.putExtra("guid", callGuid);
        // The call's notification id as request code keeps each call's instance of this
        // PendingIntent, and its guid, separate.
        PendingIntent clearAlarmsPendingIntent = PendingIntent.getBroadcast(context, notificationId, clearAlarmsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.p(clearAlarmsPendingIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The timer intent carries everything the receiver needs to describe the missed call:
        // guid, image URL, visitor type name, the time of posting and the panel name.
        Intent timerIntent = new Intent(context, ConvertIncomingToMissedNotificationAlarm.class);
        timerIntent.putExtra("guid", callGuid);
        timerIntent.putExtra("imageUrl", imageUrl);
        timerIntent.putExtra("visitorType", visitorType.name());
        timerIntent.putExtra("time", System.currentTimeMillis());
        timerIntent.putExtra("panelName", panelName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, timerIntent, 0);

        // The entry is stored before the alarm is set and before posting, so cancelAlarmJobs,
        // cancelCallNotifications and fireAlarmJobs can find the guid from here on.
        pendingAlarms.put(callGuid, new Triple<>(pendingIntent, timerIntent, notificationId));
        // After 40 seconds the incoming call notification is turned into a missed call.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 40000, pendingIntent);
        }

        android.app.NotificationManager mNotifyMgr =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // The call's state at posting time decides whether the notification appears at all.
            CallStatus status = CallNotifier.companion.getCallStatus(callGuid);
            switch (status) {
                case INITIALIZING: {
                    Notification notification = mBuilder.b();
                    // The entry is stored before notify, so a caller image that loads quickly
                    // still finds it.
                    remoteViewsByGuid.put(callGuid, new CallNotificationEntry(noAnswerPreview, answerPreview, notification, notificationId));
                    mNotifyMgr.notify(notificationId, notification);
                    Logger.log(logTag + "/showIncomingCall", "Shown");
                    break;
                }
                case CONNECTING_SIP: {
                    Logger.log(logTag + "/showIncomingCall", "Call status changed");
                    // CONNECTING_SIP passes answered as true unless the target is the permission
                    // activity.
                    if (target.equals("NOTIFICATION_OPEN_PERMISSION_ACTIVITY")) {
                        showMissedCallLegacy(context, null, panelName, false, callGuid);
                    } else {
                        showMissedCallLegacy(context, null, panelName, true, callGuid);
                    }
                    break;
                }
                default: {
                    Logger.log(logTag + "/showIncomingCall", "Call status changed");
                    showMissedCallLegacy(context, null, panelName, false, callGuid);
                    break;
                }
            }
        }

        // Started for every status, but the image is applied only when INITIALIZING stored the
        // guid's entry.
        loadCallerImagePreview(callGuid, imageUrl);
    }

    /**
     * Writes one log line with the answered flag, panel name and guid; no notification is posted
     * from here.
     */
    public static void showMissedCallLegacy(Context context, final Bitmap image, String callName, boolean hasSomeoneAnswered, String guid) {
        Logger.log(logTag, "showMissedCall old logic. Answered"
                + hasSomeoneAnswered
                + ". PanelName "
                + callName
                + ". Guid "
                + guid);
    }

    /**
     * Posts a missed-call notification that opens TabActivity with the missed_call extra, and logs
     * a call_missed analytics event.
     */
    public static void showMissedCallNotification(Context context, String itemName, String unitName, Bitmap image) {

        Intent intent = new Intent(context, TabActivity.class);
        intent.putExtra("missed_call", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across all missed-call
        // notifications; their extras are the same, so none differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.elnorel.MISSED_CALLS");
        mBuilder.z(R.drawable.ic_launcher);
        mBuilder.j(pendingIntent);
        mBuilder.l(itemName);
        mBuilder.k(unitName);
        mBuilder.o(4);
        mBuilder.f(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.g(Notification.CATEGORY_EVENT);
        }

        // Unlike the door notifications, the picture is used on every manufacturer.
        if (image != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.h(image);
            mBuilder.setStyle(style);
        }

        android.app.NotificationManager mNotifyMgr =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // A fresh id per call makes missed calls stack instead of replacing each other.
            mNotifyMgr.notify(nextRequestCode(), mBuilder.b());
        }
        ElnoRelApplication.getAnalytics().logEvent("call_missed", null);
    }

    /**
     * Applies the caller image to a stored call notification and reposts it under the same id,
     * replacing the one shown. The small layout gets the circular crop, and the large layout gets
     * the full bitmap.
     */
    private static void updateNotificationWithPreview(final String callGuid, Bitmap loadedImage) {
        if (loadedImage == null) {
            Logger.log(logTag + "/updateNotification", "Bitmap is null");
            return;
        }
        // The crop runs before the map check, so it runs even when no entry is stored.
        Bitmap circleImage = cropToCircle(loadedImage);
        Logger.log(logTag + "/updateNotification", "Caller preview contains " + remoteViewsByGuid.containsKey(callGuid));
        if (remoteViewsByGuid.containsKey(callGuid)) {
            CallNotificationEntry entry = remoteViewsByGuid.get(callGuid);
            Logger.log(logTag + "/updateNotification", "Caller preview guid" + callGuid);

            Context context = ElnoRelApplication.getContext();
            if (entry != null && context != null) {
                entry.getSmallView().setImageViewBitmap(R.id.iv_preview, circleImage);
                entry.getLargeView().setImageViewBitmap(R.id.iv_preview, loadedImage);

                android.app.NotificationManager mNotifyMgr =
                        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null) {
                    // While IncomingCallActivity is showing, the method returns before the removal
                    // below, so the guid's entry stays stored.
                    if (IncomingCallActivity.companion.isShowing()) {
                        Logger.log(logTag + "/updateNotification", "IncomingCallActivity isShowing "
                                + IncomingCallActivity.companion.isShowing() + "do not update notification");
                        return;
                    }
                    mNotifyMgr.notify(entry.getNotificationId(), entry.getNotification());
                    Logger.log(logTag + "/updateNotification", "Caller preview shown");
                }
            }
            // Otherwise, the entry is dropped after one attempt, including when the context is
            // null, so a guid's preview is applied at most once.
            remoteViewsByGuid.remove(callGuid);
        }
    }

    /**
     * Cancels the pending alarm of the call whose guid the intent carries and drops its remote
     * view entry.
     */
    public static final class ClearAlarmJobs extends BroadcastReceiver {

        /**
         * Receives the broadcast built in showIncomingCallNotification, whose guid extra names the
         * call.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelAlarmJobs(context, intent.getStringExtra("guid"));
        }
    }

    /**
     * Runs when a call's 40-second alarm fires, or earlier when fireAlarmJob broadcasts the stored
     * timer intent. Either way, it removes the call notification and the guid's records, then
     * hands the call to showMissedCallLegacy.
     */
    public static final class ConvertIncomingToMissedNotificationAlarm extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String guid = intent.getStringExtra("guid");
            // For a non-empty guid, this also drops the guid's layouts, so a late caller image is
            // not posted.
            cancelCallNotifications(context, guid);

            // The pendingAlarms entry is removed here, because cancelCallNotifications leaves it
            // in place.
            pendingAlarms.remove(intent.getStringExtra("guid"));
            // Defaults to an empty name when the panelName extra is absent.
            String panelName = "";
            if (intent.hasExtra("panelName")) {
                panelName = intent.getStringExtra("panelName");
            }
            // The answered flag is false unless fireAlarmJob set it before broadcasting.
            showMissedCallLegacy(context, intent.<Bitmap>getParcelableExtra("image"),
                    panelName,
                    intent.getBooleanExtra("has_someone_answered", false), guid);
        }
    }
}
