/*
 * Posts and tracks notifications for incoming calls and door-release events, and hands an
 * unanswered call on to a missed-call step after 40 seconds. showIncomingCall builds a heads-up
 * notification from two custom views and schedules an alarm whose broadcast reaches
 * ConvertIncomingToMissedNotificationAlarm. It records that alarm in pendingAlarms by call guid
 * and keeps the views in remoteViewsByGuid, so the caller image, loaded asynchronously, can be
 * drawn in by updateNotification. The cancel and fire methods find entries by guid, and treat a
 * null or empty guid as every entry. All state is static and kept in concurrent maps, and the
 * channels are created when the class is first used.
 */
package com.elnorel.elnorel.legacy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Call;
import com.elnorel.elnorel.api.CallDetails;
import com.elnorel.elnorel.api.CallStatus;
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.legacy.activities.TabActivity;
import com.elnorel.elnorel.ui.incoming_call.IncomingCallActivity;
import com.elnorel.elnorel.utils.NotificationActionService;
import com.elnorel.elnorel.utils.PermissionChecker;
import com.elnorel.elnorel.utils.Logger2;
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

import callstate.AppLockState;
import callstate.CallNotifier;

public class NotificationManager {
	private static String logTag = "NotificationManager";
	/**
	 * Each value is used as a PendingIntent request code and often also as a notification id; the
	 * first value handed out is 569, and the count restarts whenever the process does.
	 */
	private static final AtomicInteger requestCodeCounter = new AtomicInteger(568);
	/**
	 * Keyed by call guid: the alarm PendingIntent that turns the call into a missed call, the
	 * Intent it wraps (so it can be sent early), and the request code that is also the
	 * incoming-call notification id.
	 */
	private static final Map<String, Triple<PendingIntent, Intent,Integer>> pendingAlarms = new ConcurrentHashMap<>();
	/**
	 * Holds the RemoteViews and built Notification of a shown incoming call until its caller image
	 * arrives; entries are removed after one update, on a failed load or when the call's alarm is
	 * cancelled.
	 */
	private static final Map<String, NotificationViews> remoteViewsByGuid = new ConcurrentHashMap<>();
	/**
	 * A zero start delay, then 40 one-second entries that alternate on and off, so the phone
	 * vibrates for one second in every two across 40 seconds, the same span as the missed-call
	 * alarm.
	 */
	private static final long[] vibrationPattern = new long[]{0L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
            1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
            1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L};
	/**
	 * Points at the raw "ring" resource inside this package; it is used both as the call channel's
	 * sound and as the per-notification sound on older Android versions.
	 */
	private static Uri ringtoneUri = Uri.parse("android.resource://com.elnorel.elnorel/raw/ring");


	/**
	 * Creates the five notification channels used by this class; every builder below names one of
	 * these ids, and on Android O and later a notification posted to a channel that does not exist
	 * is not shown.
	 */
	private static void checkDefaultNotificationChannels(){
		Context context = ElnoRelApplication.getInstance().getApplicationContext();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null){
			// NotificationChannel doesn't exist prior to O.
			return;
		}
		android.app.NotificationManager notificationManagerO
				= (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManagerO == null) return;




		// Create a channel for incoming calls
		NotificationChannel channel
                = new NotificationChannel("com.elnorel.CALL",
                "Incoming calls", android.app.NotificationManager.IMPORTANCE_HIGH);
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		// Ringtone usage and the ring stream make the call sound follow the ringer volume rather
		// than the notification volume.
		channel.setSound(ringtoneUri, new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setLegacyStreamType(AudioManager.STREAM_RING)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.build());
		channel.enableVibration(true);
		channel.setVibrationPattern(vibrationPattern);
		// Once a channel exists, Android keeps its sound, vibration and importance even if this
		// code later passes other values, so changes here only reach installs where the channel is
		// created for the first time.
		notificationManagerO.createNotificationChannel(channel);




		// Create a channel for missed calls
		channel
				= new NotificationChannel("com.elnorel.MISSED_CALLS",
				"Missed calls", android.app.NotificationManager.IMPORTANCE_LOW);
		channel.setShowBadge(true);
		channel.enableLights(true);
		channel.setLightColor(Color.BLUE);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManagerO.createNotificationChannel(channel);


		// Create a channel for messages
        channel
				= new NotificationChannel("com.elnorel.MESSAGE",
				"Messages", android.app.NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(true);
		channel.enableLights(true);
		channel.setLightColor(Color.BLUE);
		channel.enableVibration(true);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManagerO.createNotificationChannel(channel);



		// Create a channel for location services notifications
		channel
				= new NotificationChannel("com.elnorel.BLUETOOTH",
				"Location Services", android.app.NotificationManager.IMPORTANCE_HIGH);
		channel.enableLights(true);
		channel.setLightColor(Color.GREEN);
		channel.enableVibration(true);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setShowBadge(false);
		notificationManagerO.createNotificationChannel(channel);



		// Create a channel for notifications related to door events
		channel
		  = new NotificationChannel("com.elnorel.DOOR_RELEASED",
				"Door released", android.app.NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(true);
		channel.enableLights(true);
		channel.setLightColor(Color.BLUE);
		channel.enableVibration(true);
		// This call comes after setShowBadge(true) above and wins, so the door-released channel
		// shows no badge.
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManagerO.createNotificationChannel(channel);


    }

	static {
		// Runs once, the first time the class is used, so the channels exist before any of the
		// methods below can post a notification.
		checkDefaultNotificationChannels();
	}



	/**
	 * Cancels all registered alarms and removes their references
	 */
	public static void cancelAllAlarms(@NonNull Context context){
		// A null guid makes cancelAlarmsForGuid walk every recorded alarm.
		cancelAlarmsForGuid(context,null);
	}

	/**
	 * Cancels the missed-call alarm of one guid, or of every guid when null, and drops its record
	 * and stored views; the visible notification itself is left for cancelNotification.
	 */
	public static void cancelAlarmsForGuid(@NonNull Context context, String guid){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			Set<Map.Entry<String, Triple<PendingIntent, Intent, Integer>>> set;

			if (guid != null) {
				set = new HashSet<>();
				// The map may hold nothing for this guid; the entry then carries a null value and
				// the loop skips it.
				set.add(new AbstractMap.SimpleImmutableEntry<>(guid, pendingAlarms.get(guid)));
			} else {
				// This is the map's live entry set; ConcurrentHashMap allows the removals inside
				// the loop while it is being iterated.
				set = pendingAlarms.entrySet();
			}

			for (Map.Entry<String, Triple<PendingIntent, Intent, Integer>> entry: set){
				Triple<PendingIntent, Intent, Integer> triple = entry.getValue();
				if (triple != null) {
					// Views are dropped first so a late caller image finds nothing to update for a
					// call whose alarm is gone.
					removeGuidFromRemoteViewMap(entry.getKey());

					// Cancel the alarm
					alarmManager.cancel(triple.getFirst());

					// Remove the record
					pendingAlarms.remove(entry.getKey());
				}
			}
		}
	}

	/**
	 * Removes the shown incoming-call notification of one guid, or of all recorded calls when the
	 * guid is null or empty, using the notification id stored as the triple's third element.
	 */
	public static boolean cancelNotification(Context context, String guid){
		android.app.NotificationManager mNotificationManager
		  = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (mNotificationManager != null) {
			// TextUtils.isEmpty is true for both null and "", so either value cancels every
			// tracked notification; in that case records and views are kept.
			if (TextUtils.isEmpty(guid)){
				// Cancel all notifications
				for(Map.Entry<String, Triple<PendingIntent, Intent, Integer>> entry
				  : pendingAlarms.entrySet()){
					Triple<PendingIntent, Intent, Integer> triple =  entry.getValue();
					if (triple != null){
						mNotificationManager.cancel(triple.getThird());
					}
				}
			} else {
				Triple<PendingIntent, Intent, Integer> triple =  pendingAlarms.get(guid);
				if (triple != null){
					mNotificationManager.cancel(triple.getThird());
					// The pendingAlarms record stays, so the alarm can still fire, and
					// ConvertIncomingToMissedNotificationAlarm still finds the id.
					removeGuidFromRemoteViewMap(guid);
				}
			}
		}


		// Whatever was cancelled, callers always get false.
		return false;
	}

	/**
	 * Runs the missed-call conversion now instead of waiting for the alarm, for one guid or, when
	 * the guid is null or empty, for every recorded call.
	 */
	public static void fireAlarmJobs(@NonNull Context context,
                                     String guid, Boolean hasSomeoneAnswered){
		if (TextUtils.isEmpty(guid)){
			// Fire all alarms

			for(Map.Entry<String, Triple<PendingIntent, Intent, Integer>> entry
			  : pendingAlarms.entrySet()){
                fireAlarmJob(context, entry.getValue(), hasSomeoneAnswered);
			}
		} else {
            fireAlarmJob(context, pendingAlarms.get(guid), hasSomeoneAnswered);
		}

	}

	/**
	 * A null triple means no alarm is recorded for that guid, and only a log line is written.
	 */
	private static void fireAlarmJob(@NonNull Context context,
                                     Triple<PendingIntent, Intent, Integer> triple,
                                     Boolean hasSomeoneAnswered){
        if (triple != null){
			// Send the alarm Intent
			Intent intent = triple.getSecond();
			AlarmManager alarmManager
			  = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				// Cancelling first keeps the same conversion from running a second time when the
				// scheduled alarm would have gone off.
				alarmManager.cancel(triple.getFirst());
			}
			// The stored Intent itself is changed, so this flag is what
			// ConvertIncomingToMissedNotificationAlarm reads as has_someone_answered.
			intent.putExtra("has_someone_answered", hasSomeoneAnswered);
			context.sendBroadcast(intent);

		} else {
			Logger2.log(logTag + "/fireAlarmJobsForMultipleDevices", "no intent to cancel");
		}
    }

	/**
	 * Posts a door-released notification that opens TabActivity with the door_opened_qr flag, then
	 * takes down the incoming-call notification of callGuid if one is recorded.
	 */
	public static void showDoorOpenedNotification(final Context context, final @Nullable Bitmap bitmap,
                                                  final @Nullable String callGuid,
                                                  final @Nullable String title,
                                                  final @Nullable String message
                                                  ){
        Intent intent = new Intent(context, TabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("door_opened_qr", true);
        // A fresh request code gives each door notification its own PendingIntent rather than
        // reusing the extras of an earlier one.
        PendingIntent contentIntent =
          PendingIntent.getActivity(context, nextRequestCode(), intent,
                                    PermissionChecker.Companion.getPendingIntentFlags());
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "com.elnorel.DOOR_RELEASED");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_fit)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        if (bitmap != null && (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))) {
            // BigPictureStyle is not used on Xiaomi devices
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            mBuilder.setStyle(style);
        }

        android.app.NotificationManager mNotificationManager
          = (android.app.NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);



        if (mNotificationManager != null) {
            // The notification id is another fresh code, so a new door event adds a notification
            // instead of replacing the previous one.
            mNotificationManager.notify(
              nextRequestCode(),
              mBuilder.build());
        }
        Logger2.log(logTag + "/doorOpened", "Shown");

        // Cancel the incoming call notification if exists
        for(Map.Entry<String, Triple<PendingIntent, Intent, Integer>> entry : pendingAlarms.entrySet()){
            // A null callGuid matches no key; on a match only the visible call notification is
            // cancelled, and its alarm and record stay in place.
            if (entry.getKey().equals(callGuid)){
                mNotificationManager.cancel(entry.getValue().getThird());
            }
        }
    }

	/**
	 * Builds the IncomingCallActivity intent used by the answer, content and full-screen actions,
	 * carrying only the call guid; callers then set an action or extra of their own.
	 */
	private static Intent createCallIntent(String uniq, Context context,
                                           CallDetails callDetails, int requestCode){
		Intent callIntent = new Intent(context, IncomingCallActivity.class);
		callIntent.putExtra("guid", callDetails.getGuid());
		return callIntent;
	}

    /**
     * Set as the incoming-call notification's delete intent, so it runs when the user dismisses
     * that notification.
     */
    public static final class ClearAlarmJobs extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent has no guid extra, the null value makes cancelAlarmsForGuid clear
            // every recorded alarm.
            cancelAlarmsForGuid(context, intent.getStringExtra("guid"));
        }
    }


	// Convert incoming call alarm into a missed notification
	public static final class ConvertIncomingToMissedNotificationAlarm
	  extends BroadcastReceiver {


		/**
		 * Runs when the 40-second alarm fires or when fireAlarmJobs sends the stored intent early.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String guid = intent.getStringExtra("guid");
			// Must run before the record is removed, because cancelNotification looks up the
			// notification id in pendingAlarms.
			NotificationManager.cancelNotification(context, guid);
			pendingAlarms.remove(intent.getStringExtra("guid"));
			String sourceType;

			// Calls without a source name pass an empty string on to showMissedCall instead of
			// null.
			if (intent.hasExtra("sourceName")) {
				sourceType = intent.getStringExtra("sourceName");
			} else {
				sourceType = "";
			}

			// add callerImage bitmap
			showMissedCall(context,
					intent.getParcelableExtra("image"),
					sourceType,
					intent.getBooleanExtra("has_someone_answered", false),
					guid
				);
		}
	}

	/**
	 * Builds and posts the heads-up notification for one call, schedules its 40-second missed-call
	 * alarm, and starts loading the caller image that may later be drawn into the notification.
	 */
	public static void showIncomingCall(Context context, @NonNull CallDetails callDetails,
                                        String origin, String mainText) {

		String title;
		// An empty or null source name falls back to the front-door title.
		if (TextUtils.isEmpty(callDetails.getSourceName())){
			title = context.getString(R.string.notification_manager_incoming_call_front_door);
		} else {
			title = callDetails.getSourceName();
		}
		String message = mainText;

		if (message == null){
			// Build the message text
			String type
			  = Call.NotificationType.Companion.getCallVisitorType(callDetails.getNotificationType(), callDetails.getSourceType());

			// When no visitor type is found the default visitor word is used; otherwise the type
			// is lowercased for use inside the sentence.
			if (type == null) {
				type = context.getString(R.string.notification_manager_visitor);
			} else {
				type = type.toLowerCase();
			}

			// The attendant type takes the "an" string and every other type the "a" string; for
			// example a type of "Attendant" becomes "attendant", matches, and uses the
			// notification_manager_you_have_an_ format.
			if (type.equalsIgnoreCase(context.getString(R.string.incoming_call_attendant))) {
				message = context.getString(R.string.notification_manager_you_have_an_,
													type);
			} else {
				message = context.getString(R.string.notification_manager_you_have_a_,
													type);
			}
		}

		// This single code is shared by the answer, content, delete and missed-call PendingIntents
		// and is also the notification id stored in pendingAlarms.
		int requestCode = nextRequestCode();

		// Pending intent for the answer button
		Intent activityIntent
		  = createCallIntent(origin, context, callDetails, requestCode);
		// PendingIntents are matched by component, action and request code but not by extras, so
		// the distinct action keeps this answer intent apart from the content intent built below
		// with the same code.
		activityIntent.setAction("accept_call_" + requestCode);
		PendingIntent pendingIntent
		  = PendingIntent.getActivity(context, requestCode, activityIntent,
              PermissionChecker.Companion.getPendingIntentFlags());



		PendingIntent clickOpenPendingIntent;
		PendingIntent clickDeclinePendingIntent;


		// Build the custom hun
		NotificationCompat.Builder hunBuilder;

		String package_name = ElnoRelApplication.getInstance().getPackageName();

		RemoteViews hunSmallContentView;
		RemoteViews hunLargeContentView;

		hunSmallContentView = new RemoteViews(package_name, R.layout.notification_small);
		hunLargeContentView = new RemoteViews(package_name, R.layout.notification_large);

		// Like the answer intent, the decline and open actions carry the request code so each
		// call's buttons stay separate.
		clickDeclinePendingIntent = new NotificationActionService()
										 .createPendingIntent(NotificationActionService.ACTION_DECLINE +
                                                 "_" + requestCode,  callDetails.getGuid(), requestCode);
		clickOpenPendingIntent = new NotificationActionService()
									  .createPendingIntent(NotificationActionService.ACTION_OPEN +
                                              "_" + requestCode, callDetails.getGuid(), requestCode);

		// Both the collapsed and the expanded view get the same three buttons and text, so the
		// actions work whichever layout is showing.
		hunSmallContentView.setOnClickPendingIntent(R.id.btn_decline, clickDeclinePendingIntent);
		hunSmallContentView.setOnClickPendingIntent(R.id.btn_open, clickOpenPendingIntent);
		hunSmallContentView.setOnClickPendingIntent(R.id.btn_answer, pendingIntent);
		hunSmallContentView.setTextViewText(R.id.tv_title, title);
		hunSmallContentView.setTextViewText(R.id.tv_message_text, message);

		hunLargeContentView.setOnClickPendingIntent(R.id.btn_decline, clickDeclinePendingIntent);
		hunLargeContentView.setOnClickPendingIntent(R.id.btn_open, clickOpenPendingIntent);
		hunLargeContentView.setOnClickPendingIntent(R.id.btn_answer, pendingIntent);
		hunLargeContentView.setTextViewText(R.id.tv_title, title);
		hunLargeContentView.setTextViewText(R.id.tv_message_text, message);


		hunBuilder = new NotificationCompat.Builder(context, "com.elnorel.CALL");
		// Handler for this notification
		Intent callIntent = createCallIntent(origin, context, callDetails, requestCode);
		callIntent.setAction("open_call_" + requestCode);

		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, callIntent, PermissionChecker.Companion.getPendingIntentFlags());

		// setOnlyAlertOnce stops a later post under the same id, such as the caller image update,
		// from ringing or vibrating again.
		hunBuilder.setSmallIcon(R.mipmap.ic_launcher_fit)
				.setContentIntent(contentIntent)
				.setCustomContentView(hunSmallContentView)
				.setCustomBigContentView(hunLargeContentView)
				.setOnlyAlertOnce(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setAutoCancel(true);

		// Separate request code for the full screen intent
		int fullScreenRequestCode = nextRequestCode();

		// Full screen intent
		Intent fsIntent = createCallIntent(origin, context, callDetails, fullScreenRequestCode);
		// Lets IncomingCallActivity tell a launch from the full-screen intent apart from a tap on
		// the answer button.
		fsIntent.putExtra("is_full_screen_intent", true);
		PendingIntent fsPendingIntent = PendingIntent.getActivity(context, fullScreenRequestCode, fsIntent, PermissionChecker.Companion.getPendingIntentFlags());
		// The true argument marks the notification as high priority for the full-screen launch, so
		// the system may start the activity straight away instead of only showing the banner.
		hunBuilder.setFullScreenIntent(fsPendingIntent, true);
		hunBuilder.setCategory(Notification.CATEGORY_CALL);
		// setSound, setVibrate and setPriority only apply below Android O. From O on, the settings
		// of the com.elnorel.CALL channel apply.
		hunBuilder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
		hunBuilder.setVibrate(vibrationPattern);

		// Dismissing the notification sends this broadcast, which stops the missed-call alarm for
		// this guid.
		Intent deleteIntent = new Intent(context, ClearAlarmJobs.class);
		deleteIntent.putExtra("guid", callDetails.getGuid());

		// ClearAlarmJobs cancels the pending alarm of this guid only.
		hunBuilder
				.setDeleteIntent(
						PendingIntent.getBroadcast(context, requestCode,
						deleteIntent, PermissionChecker.Companion.getPendingIntentFlags()
            ));

		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent convertToMissedIntent = new Intent(context,
                ConvertIncomingToMissedNotificationAlarm.class);
		convertToMissedIntent.putExtra("guid", callDetails.getGuid());
		convertToMissedIntent.putExtra("imageUrl", callDetails.getImageUrl());
		// Sends the enum constant's name, not a display string.
		convertToMissedIntent.putExtra("visitorType", callDetails.getNotificationType().name());
		convertToMissedIntent.putExtra("time", System.currentTimeMillis());
		convertToMissedIntent.putExtra("sourceName", callDetails.getSourceName());


		// The call's own request code keeps each call's PendingIntent, and its extras, separate.
		PendingIntent convertToMissedPendingIntent = PendingIntent.getBroadcast(context,
                requestCode, convertToMissedIntent, PermissionChecker.Companion.getPendingIntentFlags());

        // The record is written before the alarm is set and the notification posted; a second call
        // for the same guid replaces the earlier record.
        pendingAlarms.put(callDetails.getGuid(),
                new Triple<>(convertToMissedPendingIntent, convertToMissedIntent, requestCode));

        if (mAlarmManager != null) {
            // 40 * 1000 = 40,000 ms on the elapsed-time clock, and the WAKEUP type lets the alarm
            // fire even if the device is asleep.
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 40 * 1000, convertToMissedPendingIntent);
        }


        android.app.NotificationManager mNotificationManager
          = (android.app.NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);


        if (mNotificationManager != null) {
            // The notification is posted only while the call is still initializing; the alarm and
            // record above are set in every branch, so the conversion still runs for this guid
            // after 40 seconds.
            CallStatus callStatus = CallNotifier.INSTANCE.getCallStatus(callDetails.getGuid());
            switch (callStatus) {
                case INITIALIZING:
                    Notification hunNotification = hunBuilder.build();
                    // The views are stored before notify so that an image that loads quickly still
                    // finds them.
                    remoteViewsByGuid.put(callDetails.getGuid(),
                            new NotificationViews(hunSmallContentView, hunLargeContentView,
                                    hunNotification, requestCode));

                    // Posting under requestCode ties this notification to the third element of the
                    // pendingAlarms record, which the cancel methods use.
                    mNotificationManager.notify(requestCode, hunNotification);

                    Logger2.log(logTag + "/showIncomingCall", "Shown");
                    break;
                case CONNECTING_SIP:
                    Logger2.log(logTag + "/showIncomingCall", "Call status changed");
                    // Only a call whose origin is this permission activity reports no answer; a
                    // call in this state from any other origin is reported as answered.
                    if (origin.equals("NOTIFICATION_OPEN_PERMISSION_ACTIVITY")){
                        showMissedCall(context, null, callDetails.getSourceName(), false, callDetails.getGuid());
                    } else {
                        showMissedCall(context, null, callDetails.getSourceName(), true, callDetails.getGuid());
                    }
                    break;
                default:
                    Logger2.log(logTag + "/showIncomingCall", "Call status changed");
                    // Any other status is reported as not answered.
                    showMissedCall(context, null, callDetails.getSourceName(), false, callDetails.getGuid());
                    break;
            }
        }

        // The load runs asynchronously. Its result is applied only if this guid's views are in
        // remoteViewsByGuid when it arrives, which only happens in the INITIALIZING branch above.
        loadCallerImagePreview(callDetails.getGuid(), callDetails.getImageUrl());
    }



	/**
	 * Center-crops the image to a square whose side is the shorter edge and masks it to a circle;
	 * a null source gives null.
	 */
	@Nullable
	private static Bitmap toCircularBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}

		Rect src, dst;
		float radius;
		Bitmap squareBitmap;
		if (source.getWidth() > source.getHeight()) {
			squareBitmap = Bitmap.createBitmap(
			  source.getHeight(),
			  source.getHeight(),
			  Bitmap.Config.ARGB_8888);

			// For a 300x200 image, intersectWidth is 50, so pixels 50 to 250 of each row are
			// copied into a 200x200 square with radius 100.
			int intersectWidth = (source.getWidth() - source.getHeight()) / 2;
			src = new Rect(
			  intersectWidth,
			  0,
			  source.getHeight() + intersectWidth,
			  source.getHeight());

			dst = new Rect(0, 0, source.getHeight(), source.getHeight());
			// Integer division comes first, so an odd edge of 201 gives a radius of 100.0 and the
			// circle does not reach the last pixel row and column.
			radius = (float) (source.getHeight() / 2);
		} else {
			squareBitmap = Bitmap.createBitmap(
			  source.getWidth(),
			  source.getWidth(),
			  Bitmap.Config.ARGB_8888);

			int intersectHeigth = (source.getHeight() - source.getWidth()) / 2;
			src = new Rect(
			  0,
			  intersectHeigth,
			  source.getWidth(),
			  source.getWidth() + intersectHeigth);
			dst = new Rect(0, 0, source.getWidth(), source.getWidth());
			radius = (float) (source.getWidth() / 2);
		}

		Canvas canvas = new Canvas(squareBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears the square to fully transparent, so everything outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		canvas.drawCircle(radius, radius, radius, paint);
		// With SRC_IN the bitmap is only drawn where the circle already has pixels, and the opaque
		// gray of the circle matters only through its alpha.
		paint.setXfermode(new PorterDuffXfermode(
		  PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, src, dst, paint);

		return squareBitmap;
	}


	/**
	 * incrementAndGet keeps values distinct even when several threads ask at the same time.
	 */
	private static int nextRequestCode() {
            return requestCodeCounter.incrementAndGet();
        }

	/**
	 * Loads the caller image asynchronously and hands it to updateNotification, which draws it
	 * into the stored views of callGuid.
	 */
	private static void loadCallerImagePreview(final String callGuid, final String imageUrl) {
		if (callGuid == null || imageUrl == null || imageUrl.isEmpty()) {
			Logger2.log(logTag + "/loadCallerImagePreview",
			  "return: callGuid is null " + (callGuid == null) + ", imageUrl is null " + (imageUrl == null) + "");
		}
		Logger2.log(logTag + "/loadCallerImagePreview",
		  "Start load image for callGuid:" + callGuid + ", imageUrl is null " + (imageUrl == null) + "");

		// The callbacks arrive later, after showIncomingCall has returned and possibly after the
		// call's views were removed.
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Logger2.log(logTag + "/loadCallerImagePreview", "Loaded the caller preview image");

				updateNotification(callGuid, loadedImage);

				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger2.logError(logTag + "/loadCallerImagePreview", "Cannot load the caller preview image: ", failReason);
				// The views of a call whose image failed are not kept.
				remoteViewsByGuid.remove(callGuid);
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

	/**
	 * Drops the stored views of one guid; a null or unknown guid leaves the map unchanged and logs
	 * that nothing was found.
	 */
	public static void removeGuidFromRemoteViewMap(String guid){

		// Logs every guid currently held before the lookup.
		for (Map.Entry<String, NotificationViews> entry : remoteViewsByGuid.entrySet()) {
			Logger2.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap " + entry.getKey());
		}

            // The null check has to come first, because ConcurrentHashMap throws on a null key.
            if (guid != null && remoteViewsByGuid.containsKey(guid)){
               remoteViewsByGuid.remove(guid);
                Logger2.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap " + guid + " found and deleted");
               return;
            }

        Logger2.log(logTag, "removeGuidFromRemoteViewMap. remoteViewMap guid doesn't found. Guid " + (guid == null ? "null" : guid));

     }


	/**
	 * Draws the caller image into the stored views of a shown incoming call, posts that
	 * notification again under its original id, then forgets the views.
	 */
	private static void updateNotification(String guid, Bitmap bitmapForUpdate) {
        // Returning here keeps the guid's views in the map.
        if (bitmapForUpdate == null) {
            Logger2.log(logTag + "/updateNotification", "Bitmap is null");
            return;
        }
        // One view gets the circular crop and the other the full image.
        Bitmap bitmap = toCircularBitmap(bitmapForUpdate);
        Logger2.log(logTag + "/updateNotification", "Caller preview contains " + remoteViewsByGuid.containsKey(guid));
        if (remoteViewsByGuid.containsKey(guid)){
            NotificationViews views = remoteViewsByGuid.get(guid);
            Logger2.log(logTag + "/updateNotification", "Caller preview guid" + guid);

            Context context = ElnoRelApplication.getInstance();
            if (views != null && context != null) {
                views.getCircularImageViews().setImageViewBitmap(R.id.iv_preview, bitmap);
                views.getFullImageViews().setImageViewBitmap(R.id.iv_preview, bitmapForUpdate);
                // We've changed the image, now notify

                android.app.NotificationManager mNotificationManager
                  = (android.app.NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    Triple<PendingIntent, Intent, Integer> pair = pendingAlarms.get(guid);
                    // When IncomingCallActivity is on screen and the call no longer has a
                    // pendingAlarms record, the notification is not brought back; this return also
                    // skips the removal below.
                    if (AppLockState.INSTANCE.isIncomingCallActivityShowing() && pair == null) {
                        Logger2.log(logTag + "/updateNotification", "IncomingCallActivity isShowing true, do not update notification");
                        return;
                    }

                    // Posting under the original id replaces the shown notification instead of
                    // adding a new one.
                    mNotificationManager.notify(views.getNotificationId(), views.getNotification());

                    Logger2.log(logTag + "/updateNotification", "Caller preview shown");
                }
            }
            // The entry is removed after one attempt, even when the views or context were null, so
            // each call gets at most one image update.
            remoteViewsByGuid.remove(guid);
        }
    }

	/**
	 * Only writes a log line with the answered flag, source and guid; no notification is posted
	 * here.
	 */
	public static void showMissedCall(Context context, Bitmap bitmap, String sourceType,
            boolean hasSomeoneAnswered, String givenGuid){

		Logger2.log(logTag, "showMissedCall old logic. Answered" + hasSomeoneAnswered + ". SourceType " + sourceType + ". Guid " + givenGuid);
	}

}
