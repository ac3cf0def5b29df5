/*
 * Renders and drives a home-screen widget that opens a door or calls an elevator for one
 * configured tenant and access point. Per-widget settings live in the "widget_preferences"
 * SharedPreferences under keys suffixed with the widget id. updateWidget builds the whole
 * RemoteViews from those settings. onAppWidgetOptionsChanged maps the new size to cell counts,
 * stores the height and label flags, and applies a partial update. Taps come back as broadcasts to
 * onReceive, which checks power-save mode and sign-in. It then runs openDoor or callElevator on an
 * IO coroutine and reports the outcome through main-thread toasts and analytics.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import account.terms.CallService
import logging3.AppLogger
import app.rate.RateAppHelper
import support.DeviceInfo
import app.support.DimensionUtils
import app.support.PreferenceStore
import app.analytics.AnalyticsTracker
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.APURepository
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.GeofencingHelper
import com.elnorel.elnorel.utils.PermissionChecker
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin resolves each injected dependency lazily, on first use inside openDoor, callElevator or
 * trackScreenEvent, not when the system creates the provider for a broadcast.
 */
@StabilityInferred(parameters = 0)
class PanelWidget : AppWidgetProvider(), KoinComponent {

    private val repository: APURepository by inject()
    private val elevatorApi: CallService by inject()
    private val analytics: AnalyticsTracker by inject()
    private val geofencingHelper = GeofencingHelper()

    /**
     * Work launched here runs on the IO dispatcher, so any UI feedback from it must be handed to
     * the main looper through postToast.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Everything in the companion is static and shared by every instance of this widget on the
     * screen.
     */
    companion object {
        // These flags hold one value for the whole process, not one per widget. updateWidget
        // overwrites them from the given widget's preferences just before reading them, so after a
        // loop over several ids they reflect the last widget updated.
        private var elevatorEnabled = false
        private var doorButtonEnabled = false

        // Padding applied on all four sides of the root view when the widget is wider than one
        // cell; converted to pixels with DimensionUtils.dpToPx.
        private const val PADDING_DP = 8

        fun isElevatorEnabled() = elevatorEnabled
        fun isDoorButtonEnabled() = doorButtonEnabled
        fun setElevatorEnabled(enabled: Boolean) {
            elevatorEnabled = enabled
        }
        fun setDoorButtonEnabled(enabled: Boolean) {
            doorButtonEnabled = enabled
        }

        // Adjusts visibility of the name row, separator, door button and button container for the
        // stored height in cells. It only changes views on the RemoteViews it receives, so the
        // caller must still push them to the AppWidgetManager. In the height-above-one branch it
        // only switches views to VISIBLE and never hides any, so views stay hidden when a flag is
        // off or was hidden earlier.
        private fun applyVisibility(
            widgetHeight: Int,
            views: RemoteViews,
            appWidgetId: Int,
            sp: SharedPreferences,
            context: Context
        ) {
            val showPanelName = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_panel_name", true)
            // The door counts as shown only when both the user option and the per-widget
            // swipe-to-open flag are true; a missing flag key counts as false.
            val showOpenDoor = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_open_door", true) && sp.getBoolean("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId", false)
            val showLiveView = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_live_view", false)
            // Likewise the elevator needs both the option and the stored SP_ELEVATOR_ENABLED flag,
            // which updateWidget rewrites on every update.
            val showElevator = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_elevator", false) && sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
            // A height of one cell leaves room for a single control.
            if (widgetHeight == 1) {
                val currentOSVersion = DeviceInfo.getOsVersion(context)
                // Compares against the number returned by DeviceInfo.getOsVersion. Below 6, a
                // visible door hides everything but the door button, and otherwise only the door
                // button is hidden.
                if (currentOSVersion < 6) {
                    if (showOpenDoor) {
                        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
                        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                        views.setViewVisibility(R.id.ll_button_container, View.GONE)
                    } else {
                        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
                        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                        views.setViewVisibility(R.id.bt_open_door, View.GONE)
                    }
                } else {
                    // On 6 and above, the button row and separator are hidden only when the door
                    // competes with live view or elevator. For example, door plus elevator at
                    // height 1 leaves just the door.
                    if (showOpenDoor) {
                        if (showLiveView || showElevator) {
                            views.setViewVisibility(R.id.ll_button_container, View.GONE)
                            views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                        }
                    }
                }
            } else {
                if (showPanelName) {
                    views.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
                }
                if (showOpenDoor) {
                    views.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
                }
                if (showElevator || showLiveView) {
                    views.setViewVisibility(R.id.view_horizontal_button_separator, View.VISIBLE)
                    views.setViewVisibility(R.id.ll_button_container, View.VISIBLE)
                }
            }
        }

        // Rebuilds a widget's full layout from its stored configuration and pushes it with
        // updateAppWidget, which replaces any earlier views. It also writes SP_ELEVATOR_ENABLED
        // and SP_OPEN_DOOR_ENABLED back to preferences as the effective state, which
        // applyVisibility and onAppWidgetOptionsChanged later read. showLogs is nullable, and only
        // an explicit true turns on logging.
        fun updateWidget(
            context: Context?,
            appWidgetManager: AppWidgetManager,
            sp: SharedPreferences,
            appWidgetId: Int,
            showLogs: Boolean? = false
        ) {
            // Let's obtain widget configuration from SharedPreferences
            val tenantId = sp.getString("widget_tenant_id_" + appWidgetId, "")
            // Missing ids default to empty strings, which onReceive later rejects before any
            // network call.
            val accessPointId = sp.getString("widget_access_point_id_" + appWidgetId, "")
            val showPanelName = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_panel_name", true)
            val showOpenDoor = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_open_door", true)
            val showElevator = sp.getBoolean("widget_panel_id_" + appWidgetId + "_show_elevator", false)
            val widgetName = sp.getString("SP_WIDGET_NAME$appWidgetId", "")

            // Loads this widget's feature flags into the shared companion state before the checks
            // below read them back.
            setElevatorEnabled(sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false))
            setDoorButtonEnabled(sp.getBoolean("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId", false))

            if (showLogs == true) {
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "Update Widget. TenantId $tenantId. AccessPointId $accessPointId."
                )
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "Update Widget. ShowPanelName $showPanelName. ShowOpenDoor $showOpenDoor. ShowElevator $showElevator"
                )
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "Update Widget. Elevator unit.getBuilding()?.isElevatorEnabled ${isElevatorEnabled()}. showElevator $showElevator"
                )
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "Update Widget. Open Door  unit.getBuilding()?.isDoorButtonEnabled ${isDoorButtonEnabled()}. showOpenDoor $showOpenDoor"
                )
            }
            // A fresh RemoteViews starts from the layout's defaults. The elevator button is hidden
            // up front and shown again only when the checks below pass.
            val rootView = RemoteViews(
                context?.packageName,
                R.layout.widget
            ).apply {
                setTextViewText(R.id.tv_panel_name, widgetName)
                setViewVisibility(R.id.bt_elevator, View.GONE)

                val configIntent = Intent(context, WidgetConfigActivity::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                    putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId
                    )
                }
                // Using appWidgetId as the request code gives each widget instance its own
                // configuration PendingIntent, so tapping one widget's name opens the
                // configuration for that widget.
                val configPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PermissionChecker.pendingIntentFlags
                )
                setOnClickPendingIntent(R.id.tv_panel_name, configPendingIntent)
            }

            // One intent object carries the tenant and access point extras for both buttons. Its
            // action is set just before each getBroadcast call. PendingIntents differ by action,
            // so the elevator and door broadcasts stay distinct even though both use appWidgetId
            // as the request code.
            val intent = Intent(context, PanelWidget::class.java).apply {
                putExtra("extra_widget_unit_id", tenantId)
                putExtra("extra_widget_panel_id", accessPointId)
            }

            if (showPanelName) {
                rootView.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
            } else {
                rootView.setViewVisibility(R.id.ll_panel_name, View.GONE)
            }
            // The elevator appears only when the stored feature flag and the user's show option
            // are both true. The stored flag is then overwritten with that combined result, so
            // turning the option off also clears SP_ELEVATOR_ENABLED for later reads.
            if (isElevatorEnabled() && showElevator) {
                sp.edit()
                    .putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", true)
                    .apply()
                rootView.setViewVisibility(R.id.bt_elevator, View.VISIBLE)
                // Label visibility follows the width-based flag saved by
                // onAppWidgetOptionsChanged; before the first resize the key is absent and the
                // label shows.
                if (sp.getBoolean(
                        "SP_ELEVATOR_SHOW_TEXT$appWidgetId",
                        true
                    )
                ) {
                    rootView.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
                } else {
                    rootView.setViewVisibility(R.id.tv_elevator, View.GONE)
                }
                intent.apply {
                    action = "ACTION_WIDGET_ELEVATOR"
                }
                val elevatorPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PermissionChecker.pendingIntentFlags
                )
                rootView.setOnClickPendingIntent(R.id.bt_elevator, elevatorPendingIntent)
            } else {
                sp.edit()
                    .putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
                    .apply()
                rootView.setViewVisibility(R.id.bt_elevator, View.GONE)
            }

            // Same pattern for the door button, gated by the swipe-to-open flag and the
            // show-open-door option, with the result recorded under SP_OPEN_DOOR_ENABLED.
            if (isDoorButtonEnabled() && showOpenDoor) {
                sp.edit()
                    .putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", true)
                    .apply()
                rootView.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
                if (sp.getBoolean(
                        "SP_OPEN_DOOR_SHOW_TEXT$appWidgetId",
                        true
                    )
                ) {
                    rootView.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
                } else {
                    rootView.setViewVisibility(R.id.tv_open_door, View.GONE)
                }
                intent.apply {
                    action = "ACTION_WIDGET_OPEN_DOOR"
                }
                val openDoorPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PermissionChecker.pendingIntentFlags
                )
                rootView.setOnClickPendingIntent(R.id.bt_open_door, openDoorPendingIntent)
            } else {
                sp.edit()
                    .putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", false)
                    .apply()
                rootView.setViewVisibility(R.id.bt_open_door, View.GONE)
            }
            // The height comes from the last resize; a widget never resized is treated as two
            // cells, which takes applyVisibility's taller branch.
            val widgetHeight = sp.getInt("widget_panel_id_" + appWidgetId + "_widget_height", 2)
            // applyVisibility needs a non-null context to query the OS version, so with a null
            // context the size adjustments are skipped and only the flags above decide visibility.
            if (context != null) {
                applyVisibility(
                    widgetHeight,
                    rootView,
                    appWidgetId,
                    sp,
                    context
                )
            }
            appWidgetManager.updateAppWidget(appWidgetId, rootView)
        }

        // Builds a broadcast intent with the same action and extra keys that onReceive reads, so a
        // caller can trigger a door or elevator request like a widget tap. The tenant goes under
        // the unit-id key and the device id under the panel-id key.
        fun createIntent(context: Context?, mAction: String, tenantId: String, deviceId: String): Intent {
            return Intent(context, PanelWidget::class.java).apply {
                action = mAction
                putExtra("extra_widget_unit_id", tenantId)
                putExtra("extra_widget_panel_id", deviceId)
            }
        }
    }

    // Finds the cell count whose size in dp, the unit of the widget's size options, fits between
    // minSize and maxSize, or the closest one
    private fun calculateCellSpan(minSize: Int, maxSize: Int): Int {
        // Each candidate count n gives n*40 - n*30 = n*10 dp, so counts 1 to 20 cover 10 to 200
        // dp. For minSize 25 and maxSize 28 nothing fits. n=2 is 5 dp from the minimum and n=3 is
        // 2 dp from the maximum, so the result is 3. When the options are missing and both sizes
        // are -1, n=1 has the smallest distance (11) and is returned.
        var minDiff = Int.MAX_VALUE
        var result = -1
        for (dp in 1..20) {
            val paddingFotOneCell = dp * 30
            val valueInDp = (dp * 40f).toInt() - paddingFotOneCell
            if (minSize <= valueInDp && valueInDp <= maxSize) {
                return dp
            }
            val dOne = abs(minSize - valueInDp)
            val dTwo = abs(valueInDp - maxSize)
            if (minDiff > dOne) {
                minDiff = dOne
                result = dp
            }
            if (minDiff > dTwo) {
                minDiff = dTwo
                result = dp
            }
        }
        return result
    }

    private fun refresh() {}
    /**
     * Handles resizes. It derives width and height in cells, saves the height and per-button label
     * flags, and merges the changed attributes into the existing widget with
     * partiallyUpdateAppWidget instead of rebuilding it.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // Reads the current options from the manager instead of newOptions; a null manager or
        // bundle turns every size into -1.
        val options = appWidgetManager?.getAppWidgetOptions(appWidgetId)
        val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: -1
        val maxWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: -1
        val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: -1
        val maxHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: -1
        val widgetWidth = calculateCellSpan(
            minWidth,
            maxWidth
        )
        val widgetHeight = calculateCellSpan(
            minHeight,
            maxHeight
        )
        AppLogger.coreLogger.logInfo(
            "PanelWidget",
            "Widget size. " +
                    "width: $widgetWidth, " +
                    "height: $widgetHeight"
        )
        if (context != null) {
            val rootView = RemoteViews(
                context.packageName,
                R.layout.widget
            )
            // The height is written before applyVisibility runs, but it is passed in directly, so
            // the pending value does not need to be saved first. The editor is committed further
            // down together with the label flags.
            val sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
            val editor = sp.edit()
            val elevatorEnabled =
                sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)

            // update height of widget and call new layout
            editor.putInt("widget_panel_id_" + appWidgetId + "_widget_height", widgetHeight)
            applyVisibility(
                widgetHeight,
                rootView,
                appWidgetId,
                sp,
                context
            )

            // At one cell wide the widget loses padding, background, name, separator and button
            // row, so the door button fills the tile.
            if (widgetWidth == 1) {
                rootView.setViewPadding(R.id.rl_root_view, 0, 0, 0, 0)
                rootView.setViewPadding(R.id.bt_open_door, 0, 0, 0, 0)
                rootView.setInt(
                    R.id.rl_root_view,
                    "setBackgroundResource",
                    R.drawable.bg_widget_empty
                )
                rootView.setViewVisibility(R.id.ll_panel_name, View.GONE)
                rootView.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                rootView.setViewVisibility(R.id.ll_button_container, View.GONE)
            } else {
                rootView.setInt(
                    R.id.rl_root_view,
                    "setBackgroundResource",
                    R.drawable.bg_widget
                )
                // Pixel value of the 8 dp root padding for the normal framed layout; the door
                // button gets 16 dp of horizontal padding.
                val canShowText = DimensionUtils.dpToPx(
                    context,
                    PADDING_DP
                )
                rootView.setViewPadding(
                    R.id.rl_root_view,
                    canShowText,
                    canShowText,
                    canShowText,
                    canShowText
                )
                val buttonPadding = DimensionUtils.dpToPx(
                    context,
                    16
                )
                rootView.setViewPadding(
                    R.id.bt_open_door,
                    buttonPadding,
                    0,
                    buttonPadding,
                    0
                )
            }

            // logic of adding text in buttons
            if (widgetWidth in 1..2) {
                // At one or two cells wide the labels are hidden and all three show-text flags are
                // stored as false. updateWidget reads these flags, so a later full update keeps
                // the text hidden.
                rootView.setViewVisibility(R.id.tv_open_door, View.GONE)
                rootView.setViewVisibility(R.id.tv_elevator, View.GONE)
                editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", false)
                    .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", false)
                    .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", false).commit()
            } else if (widgetWidth == 3) {
                // At three cells the door label always shows. The elevator label shows only if the
                // elevator is enabled for this widget, and that result is what gets stored.
                if (elevatorEnabled) {
                    rootView.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
                }
                rootView.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
                editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
                    .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", false)
                    .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", elevatorEnabled).commit()
            } else {
                // From four cells up, every label is shown and stored as shown.
                rootView.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
                rootView.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
                // Each branch ends in commit(), which saves the height put earlier as well,
                // because the editor chain is the same object.
                editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
                    .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", true)
                    .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", true).commit()
            }

            // A partial update keeps click handlers and texts set by updateWidget and changes only
            // the views touched here.
            appWidgetManager?.partiallyUpdateAppWidget(
                appWidgetId,
                rootView
            )
            // The base implementation runs only when a context was available.
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        }
    }

    /**
     * Removes the stored configuration for every deleted widget id and saves all removals in a
     * single apply.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        AppLogger.coreLogger.logInfo("PanelWidget", "onDeleted " + appWidgetIds.contentToString())
        val sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
        val editor = sp.edit()
        for (appWidgetId in appWidgetIds) {
            editor.remove("widget_tenant_id_$appWidgetId")
            editor.remove("widget_access_point_id_$appWidgetId")
            editor.remove("widget_panel_id_" + appWidgetId + "_show_panel_name")
            editor.remove("widget_panel_id_" + appWidgetId + "_show_open_door")
            editor.remove("widget_panel_id_" + appWidgetId + "_show_live_view")
            editor.remove("widget_panel_id_" + appWidgetId + "_show_elevator")
            editor.remove("SP_ELEVATOR_ENABLED$appWidgetId")
            editor.remove("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId")
            editor.remove("SP_WIDGET_NAME$appWidgetId")
        }
        editor.apply()
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        AppLogger.coreLogger.logInfo("PanelWidget", "onDisabled")
    }

    /**
     * super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted and
     * the rest. After it, only the two custom actions set by updateWidget and createIntent are
     * handled.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // Power save mode blocks both actions with a long toast before anything else runs, and no
        // request is sent.
        if (intent?.getAction() == "ACTION_WIDGET_OPEN_DOOR" || intent?.getAction() == "ACTION_WIDGET_ELEVATOR") {

            // disallow to open door in one click if device is in power save mode
            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (powerManager != null && powerManager.isPowerSaveMode == true) {
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "Power save mode: ${powerManager.isPowerSaveMode}"
                )
                Toast.makeText(
                    context,
                    context?.getString(R.string.widget_open_disclaimer_power_save_mode),
                    Toast.LENGTH_LONG
                )
                    .show()
                return
            }
            refresh()
            // Tenant and access point ids come from the broadcast extras, and a missing or empty
            // value ends handling silently.
            val bundle = intent?.extras
            if (bundle != null) {
                val tenantId = bundle.getString("extra_widget_unit_id", "")
                val accessPointId = bundle.getString("extra_widget_panel_id", "")
                if (accessPointId.length == 0 || tenantId.length == 0) return
                AppLogger.coreLogger.logInfo(
                    "PanelWidget",
                    "openDoor invoked tenantId:$tenantId accessPointId:$accessPointId"
                )
                // A signed-out user gets a prompt and the login screen instead of the request.
                if (context != null && ensureSignedIn(context)) {
                    when (intent.action) {
                        "ACTION_WIDGET_OPEN_DOOR" -> openDoor(
                            context,
                            tenantId,
                            accessPointId
                        )
                        "ACTION_WIDGET_ELEVATOR" -> callElevator(
                            context,
                            tenantId,
                            accessPointId
                        )
                    }
                }
            }
        }
    }

    /**
     * Reports whether the "loggedin" flag in PreferenceStore is set. When it is not, it shows a
     * sign-in toast and starts LoginActivity. FLAG_ACTIVITY_NEW_TASK is needed because a
     * receiver's context is not an Activity.
     */
    private fun ensureSignedIn(context: Context): Boolean {
        val loggedIn = PreferenceStore.getFlag("loggedin", false)
        if (!loggedIn) {
            AppLogger.coreLogger.logInfo("PanelWidget", "User is not authorized")
            context?.let {
                Toast.makeText(
                    it,
                    it.getString(R.string.widget_config_activity_please_sign_in),
                    Toast.LENGTH_LONG
                )
                    .show()
                val loginIntent = Intent(it, LoginActivity::class.java).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
                it.startActivity(loginIntent)
            }
            return false
        }
        return true
    }

    /**
     * Called for periodic updates and newly added widgets; every id is rebuilt from preferences
     * with logging left off.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppLogger.coreLogger.logInfo(
            "PanelWidget",
            "onUpdate. Widget Ids:" + appWidgetIds.contentToString()
        )
        val sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)

        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, sp, appWidgetId)
        }
    }

    /**
     * Runs on the IO scope after onReceive has returned. The geofencing check can end the request
     * silently, before any unlock call.
     */
    private fun openDoor(context: Context, tenantId: String, mAccessPointId: String) {
        scope.launch {
            refresh()
            val valueReturn = geofencingHelper.checkGeofencingRequirementsWithTenantLoad(context, tenantId)
            if (!valueReturn) {
                return@launch
            }
            // The result is examined twice. Success produces a toast and an analytics event, and
            // an exception produces an error toast.
            repository.unlockAccessPoint(mAccessPointId, tenantId).run {
                if (isSuccess) {
                    AppLogger.coreLogger.logInfo(
                        "PanelWidget",
                        "Success open door for accessPoint: $mAccessPointId"
                    )
                    val message =
                        context?.getString(R.string.panel_widget_door_opened)

                    postToast(context, message)
                    trackScreenEvent(ScreenId.WIDGET_OPEN_DOOR)
                }

                exceptionOrNull()?.let {
                    AppLogger.coreLogger.logErrorMessage(
                        "PanelWidget",
                        "Error open door for accessPoint: $mAccessPointId",
                        it
                    )
                    // With Data Saver restricting this app, the user gets a network-restriction
                    // message; any other failure shows the generic error text.
                    val errorMessage =
                        if (isDataSaverEnabled(context)) {
                            AppLogger.coreLogger.logErrorMessage(
                                "PanelWidget",
                                "Can't open door via widget because of Data usage Restrictions"
                            )
                            context?.getString(R.string.panel_widget_network_restricted_error)
                        } else {
                            context?.getString(R.string.something_went_wrong)
                        }

                    postToast(context, errorMessage)
                }
            }
        }
    }

    /**
     * Collects every emission of the elevator request flow and shows one toast per emission.
     * Analytics are recorded for failures as well as successes.
     */
    private fun callElevator(context: Context, tenantId: String, accessPointId: String) {
        scope.launch {
            elevatorApi.requestElevator(accessPointId, tenantId).collect {
                val successMessage =
                    context?.getString(R.string.panel_widget_elevator_unlocked)
                val errorMessage = context?.getString(R.string.something_went_wrong)

                val message = if (it.isSuccess) {
                    successMessage
                } else {
                    // Failures get the same Data Saver check as openDoor to choose between the
                    // restriction message and the generic one.
                    if (isDataSaverEnabled(context)) {
                        AppLogger.coreLogger.logErrorMessage(
                            "PanelWidget",
                            "Can't call elevator via widget because of Data usage Restrictions"
                        )
                        context?.getString(R.string.panel_widget_network_restricted_error)
                    } else {
                        errorMessage
                    }
                }

                postToast(context, message)
                trackScreenEvent(ScreenId.WIDGET_OPEN_ELEVATOR)
            }
        }
    }

    /**
     * Toasts must be shown from a thread with a Looper. Callers run on IO dispatcher threads, so
     * the toast is posted to the main looper.
     */
    private fun postToast(context: Context, message: String?) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * True only when Data Saver is on and blocks this app's background data. A null context or
     * missing service gives false.
     */
    private fun isDataSaverEnabled(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /**
     * Logs the screen event for this widget class and raises the door counter used by
     * RateAppHelper; elevator calls go through here too, so they count as well.
     */
    private fun trackScreenEvent(type: ScreenId) {
        analytics.trackScreen(type, PanelWidget::class.java)
        RateAppHelper.incrementDoorCount()
    }
}
