package notification.builder

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.support.DensityUtils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.item.IncomingCallNotification
import image.BitmapUtils
import logging3.AppLogger
import notification.model.NotificationItem
import notification.settings.NotificationHelper

/**
 * Builds the ringing-call notification from custom collapsed and expanded layouts, repeats answer,
 * decline and unlock as wearable actions, and attaches a full-screen intent.
 */
class IncomingCallNotificationBuilder : NotificationBuilder {
    companion object
    private fun createBigContentView(context: Context, notification: IncomingCallNotification): RemoteViews {
        val packageName = ElnoRelApplication.getInstance().packageName
        val remoteViews = RemoteViews(packageName, R.layout.notification_large_new)
        remoteViews.setTextViewText(R.id.panelName, notification.title())
        remoteViews.setTextViewText(R.id.visitorTypeTextView, notification.message())
        remoteViews.setTextViewText(R.id.unlockButton, notification.unlockButtonText(context))
        remoteViews.setOnClickPendingIntent(R.id.acceptButton, notification.answerCallIntent())
        remoteViews.setOnClickPendingIntent(R.id.declineButton, notification.declineCallIntent())
        remoteViews.setOnClickPendingIntent(R.id.unlockButton, notification.openDoorIntent())

        // GONE rather than INVISIBLE, so the hidden unlock button takes no space in the expanded
        // layout.
        val visibility = if (notification.isPressToUnlockDisabled) {
            View.GONE
        } else {
            View.VISIBLE
        }
        remoteViews.setViewVisibility(R.id.unlockButton, visibility)

        return remoteViews
    }

    private fun createSmallContentView(notification: IncomingCallNotification): RemoteViews {
        val packageName = ElnoRelApplication.getInstance().packageName
        val remoteViews = RemoteViews(packageName, R.layout.notification_small_new)
        remoteViews.setTextViewText(R.id.panelName, notification.title())
        remoteViews.setTextViewText(R.id.visitorTypeTextView, notification.message())

        return remoteViews
    }

    override fun build(context: Context, item: NotificationItem): Notification {
        AppLogger.callLogger.logDebug("IncomingCallNotificationBuilder", "Build incoming call notification")
        // The router sends only IncomingCallNotification here, so any other type is a wiring error
        // and fails at once rather than producing a half-filled call notification.
        if (item !is IncomingCallNotification) {
            throw IllegalStateException("Item $item isn't IncomingCallNotification")
        }

        val smallContentView = createSmallContentView(item)
        // Kept in a local because the preview image is set on this same RemoteViews after it is
        // handed to the builder, which has to happen before build().
        val bigContentView = createBigContentView(context, item)

        val builder = NotificationCompat.Builder(context, item.channel().channelId)
        builder
            .setSmallIcon(item.smallIcon())
            .setContentIntent(item.contentIntent(context))
            .setCustomContentView(smallContentView)
            .setCustomBigContentView(bigContentView)
            .setOnlyAlertOnce(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            // A call that rings unanswered for 40 seconds loses this notification; dismissing it clears that alarm.
            .setDeleteIntent(
                com.elnorel.elnorel.feature.legacy.NotificationManager
                    .scheduleMissedCallAlarm(context, item.callDetails.guid, item.id, item.title())
            )

        val notificationHelper = NotificationHelper
        // Ringtone and vibration pattern come from NotificationHelper rather than being fixed
        // here.
        builder
            .setSound(notificationHelper.getRingtoneUri())
            .setVibrate(notificationHelper.getVibrationPattern())
            .extend(
                NotificationCompat.WearableExtender()
                    .addAction(
                        NotificationCompat.Action.Builder(
                            R.drawable.bt_accept_call,
                            context.getString(R.string.incoming_call_accept),
                            item.answerCallIntent(),
                        ).build(),
                    )
                    .addAction(
                        NotificationCompat.Action.Builder(
                            R.drawable.bt_decline_call,
                            context.getString(R.string.incoming_call_decline),
                            item.declineCallIntent(),
                        ).build(),
                    )
                    .addAction(
                        NotificationCompat.Action.Builder(
                            R.drawable.ic_lock_open,
                            item.unlockButtonText(context),
                            item.openDoorIntent(),
                        ).build(),
                    ),
            )

        // On API 34+ log whether full-screen intents are permitted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // getSystemService may return null, in which case null is logged. This is diagnostic
            // only: the full-screen intent below is set either way.
            val canUseFullScreenIntent = notificationManager?.canUseFullScreenIntent()
            AppLogger.callLogger.logInfo("IncomingCallNotificationBuilder", "canUseFullScreenIntent: $canUseFullScreenIntent")
        }

        // true marks the intent as high priority, so the system may open the call screen directly
        // instead of only showing a heads-up.
        builder.setFullScreenIntent(item.fullscreenIntent(), true)
        // With no image, the preview view keeps whatever the layout defines.
        item.image()?.let { bitmap ->
            val previewImage: Bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Below API 31, crop the preview to the big notification's height and the screen width minus margins
                val heightBigNotification = DensityUtils.dpToPx(context, 190f)
                val horizontalMargins = DensityUtils.dpToPx(context, 28f)
                // Example: a 1080 px wide screen at 3 px per dp gives 84 px of margins, so the
                // crop is 996 px wide and 570 px high.
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels - horizontalMargins
                BitmapUtils.cropThumbnail(bitmap, screenWidth, heightBigNotification)
            } else {
                bitmap
            }

            val bitmapUtils = BitmapUtils
            val roundedBitmap = bitmapUtils.roundCorners(previewImage, 45)
            val invertedBitmap = bitmapUtils.fadeEdges(roundedBitmap)
            // Only the expanded layout gets the preview; the collapsed view never shows an image.
            bigContentView.setImageViewBitmap(R.id.previewImageView, invertedBitmap)
        }

        return builder.build()
    }
}
