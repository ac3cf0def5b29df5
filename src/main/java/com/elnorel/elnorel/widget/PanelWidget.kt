/*
 * Runs a home-screen widget bound to one unit and panel. updateWidget builds each widget's views
 * from per-widget keys in the "widget_preferences" store and the unit found in User.user, and it
 * wires each shown button to a broadcast back to this provider. onReceive turns those broadcasts
 * into a door release, an elevator unlock or a live-view launch. onAppWidgetOptionsChanged turns
 * the reported size into cell spans, hides parts to fit, and stores the height and label flags
 * that updateWidget reads on its next run. updateWidget in turn stores the enabled-button flags
 * that the size handler reads.
 */
package com.elnorel.elnorel.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.api.Elevator
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.auth.activity.ui.AuthHolderActivity
import com.elnorel.elnorel.features.door.DoorOpenTracker
import com.elnorel.elnorel.utils.DeviceUtils2
import com.elnorel.elnorel.webrtc.CallActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import moe.banana.jsonapi2.HasOne
import retrofit2.Call
import retrofit2.Retrofit
import java.io.IOException
import java.util.Arrays
import kotlin.math.abs

/**
 * Width of one cell step in dp. Candidate i measures 40 * i minus 30 * i dp.
 */
private const val MIN_WIDTH = 40f

/**
 * Highest candidate that calculateCellSpan tries. Each step adds 10 dp (40 - 30), so the widest
 * candidate is 200 dp.
 */
private const val MAX_ITERATION_COUNT = 20

/**
 * This is subtracted from the candidate's dp width once per cell.
 */
private const val HORIZONTAL_PADDING_DP = 30

/**
 * Implementation of App Widget functionality.
 */
class PanelWidget : AppWidgetProvider() {
    /**
     * Loads the shared store once and rebuilds every listed widget through updateWidget, leaving
     * deleteAll false so no state is logged.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Logger.info("PanelWidget", "onUpdate. Widget Ids:" + Arrays.toString(appWidgetIds))

        val sharedPreferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)

        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, sharedPreferences, appWidgetId)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // super.onReceive runs first so that system widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks. Only intents with extras go on to the button
        // handling, and only when their action is one of the widget button actions.
        val bundle: Bundle = intent?.extras ?: return
        if (intent.action?.startsWith("ACTION_WIDGET_") != true) return

        // updateWidget writes these extras from the widget's stored keys, using the same
        // fallbacks, an empty unit id and -1, that are tested below.
        val unitId = bundle.getString("extra_widget_unit_id", "")
        val panelId = bundle.getLong("extra_widget_panel_id", -1)

        // A missing id is recorded as a non-fatal Crashlytics exception, and the tap is dropped
        // without any feedback to the user.
        if (panelId == -1L || unitId.isEmpty()) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(Exception("Widget logout issue"))
            return
        }

        // Either lookup gives null when User.user is null or the ids no longer match. With no
        // signed-in user, the chosen handler stops at the latest in ensureAuthorized; otherwise it
        // passes the nulls on to its request.
        val unit = User.user?.units?.firstOrNull { it.id == unitId }
        val panel = unit?.panels?.firstOrNull { it.longId == panelId }

        // The action is already known to start with ACTION_WIDGET_; any such action other than
        // these three is ignored.
        when (val action = intent?.action ?: return) {
            "ACTION_WIDGET_LIVE_VIEW" -> startLiveView(context, unitId, panel)
            "ACTION_WIDGET_OPEN_DOOR" -> openDoor(context, unit, panel)
            "ACTION_WIDGET_ELEVATOR" -> unlockElevator2(context, unit, panel)
            else -> {}
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Logger.info("PanelWidget", "onEnabled")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Logger.info("PanelWidget", "onDisabled")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Logger.info("PanelWidget", "onDeleted " + Arrays.toString(appWidgetIds))

        // Drops the configuration keys that updateWidget reads for each deleted id. All removals
        // go into one editor and are written by apply() without blocking.
        val pref = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
        val editor = pref.edit()
        for (id in appWidgetIds) {
            editor.remove("widget_panel_id_$id")
            editor.remove("widget_unit_id_$id")
            editor.remove("widget_panel_id_${id}_show_panel_name")
            editor.remove("widget_panel_id_${id}_show_open_door")
            editor.remove("widget_panel_id_${id}_show_live_view")
            editor.remove("widget_panel_id_${id}_show_elevator")
        }
        editor.apply()
    }

    /**
     * The lint suppression covers the synchronous commit() calls below, which write the label
     * flags before the views are pushed.
     */
    @SuppressLint("ApplySharedPref")
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // The sizes are read back from the manager's current options for this id rather than from
        // newOptions. With a null manager every bound is -1, which calculateCellSpan maps to 1,
        // because i = 1 gives the smallest gap, |-1 - 10| = 11.
        val options = appWidgetManager?.getAppWidgetOptions(appWidgetId)
        val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: -1
        val maxWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: -1
        val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: -1
        val maxHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: -1

        val widthCellSpan = calculateCellSpan(minWidth, maxWidth)
        val heightCellSpan = calculateCellSpan(minHeight, maxHeight)
        Logger.info("PanelWidget", "Widget size. width: $widthCellSpan, height: $heightCellSpan")

        // Without a context, only the span log above has happened; nothing is stored or redrawn.
        context ?: return

        val remoteViews = RemoteViews(context.packageName, R.layout.widget)
        val sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)

        val editor = sp.edit()

        // updateWidget writes these flags, and they are true only when that button was last shown.
        // Both read false before the first build.
        val elevatorValue = sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
        val liveViewValue = sp.getBoolean("SP_LIVE_VIEW_ENABLED$appWidgetId", false)

        // Not committed here: each of the three width branches below ends with commit(), which
        // writes this height together with the label flags.
        editor.putInt("widget_panel_id_${appWidgetId}_widget_height", heightCellSpan)

        // Height-based section visibility is applied before the width rules, which only touch the
        // three label views.
        updateVisibility(heightCellSpan, remoteViews, appWidgetId, sp, context)

        // One or two cells leave room for icons only. Every label is hidden, and the stored flags
        // tell later updateWidget runs to keep them hidden.
        if (widthCellSpan in 1..2) {
            remoteViews.setViewVisibility(R.id.tv_open_door, View.GONE)
            remoteViews.setViewVisibility(R.id.tv_live_view, View.GONE)
            remoteViews.setViewVisibility(R.id.tv_elevator, View.GONE)

            editor
                .putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", false)
                .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", false)
                .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", false)
                .commit()
        } else if (widthCellSpan == 3) {
            // At three cells the open-door label is shown. A live-view or elevator label is shown
            // only when exactly one of the two is enabled; with both off, neither view is touched
            // here.
            if (liveViewValue && elevatorValue) {
                remoteViews.setViewVisibility(R.id.tv_live_view, View.GONE)
                remoteViews.setViewVisibility(R.id.tv_elevator, View.GONE)
            } else if (liveViewValue && !elevatorValue) {
                remoteViews.setViewVisibility(R.id.tv_live_view, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tv_elevator, View.GONE)
            } else if (!liveViewValue && elevatorValue) {
                remoteViews.setViewVisibility(R.id.tv_live_view, View.GONE)
                remoteViews.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
            }

            remoteViews.setViewVisibility(R.id.tv_open_door, View.VISIBLE)

            // The stored flags match the visibility set above. For example, live view on and
            // elevator off stores true for live view and false for elevator.
            editor
                .putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
                .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", liveViewValue && !elevatorValue)
                .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", elevatorValue && !liveViewValue)
                .commit()
        } else {
            // Any other span, such as four or more cells, shows all three labels.
            remoteViews.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tv_live_view, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tv_elevator, View.VISIBLE)

            editor
                .putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
                .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", true)
                .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", true)
                .commit()
        }
        // partiallyUpdateAppWidget merges these visibility changes into the widget's current
        // views, so the click handlers set by updateWidget stay in place.
        appWidgetManager?.partiallyUpdateAppWidget(appWidgetId, remoteViews)

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * This method convert the min dp width and max dp width to widget state
     * It counts the DP from the states of the widget, the unit of the widget's size options
     * Compare the user widget size with the states of the widget and return the state indicator
     *
     * @param minDpWidth the user's widget minimum width size in dp
     * @param maxDpWidth the user's widget maximum width size in dp
     * @return the widget state (as int) size int the user screen
     */
    private fun calculateCellSpan(minDpWidth: Int, maxDpWidth: Int): Int {
        // Returns the first i whose dp width lies within [minDpWidth, maxDpWidth], inclusive.
        // Otherwise it returns the i whose width is closest to either bound, and a tie keeps the
        // smaller i. For example, i = 2 gives 80 - 60 = 20, so any range containing 20 returns 2
        // unless i = 1 already matched.
        var result = -1
        // minDif holds the smallest gap seen so far between a candidate width and either bound,
        // and result holds the i that produced it.
        var minDif = Int.MAX_VALUE
        var tempDif1 = 0
        var tempDif2 = 0
        var i = 1
        while (i <= MAX_ITERATION_COUNT) {
            //Widget width state in dp
            val widthState = (MIN_WIDTH * i).toInt() - (HORIZONTAL_PADDING_DP * i)
            // For a range of 110 to 180 dp, i = 11 gives 110 and returns at once.
            if (minDpWidth <= widthState && maxDpWidth >= widthState) return i
            // For a range of 250 to 300 dp no candidate fits. The gap to 250 shrinks by 10 each
            // step, down to 50 at i = 20, so 20 is returned.
            tempDif1 = abs(minDpWidth - widthState)
            tempDif2 = abs(widthState - maxDpWidth)
            if (minDif > tempDif1) {
                minDif = tempDif1
                result = i
            }
            if (minDif > tempDif2) {
                minDif = tempDif2
                result = i
            }
            i++
        }
        return result
    }

    /**
     * Sends the elevator unlock for the tapped widget's unit and panel. Either may be null if the
     * lookup in onReceive failed, and each is wrapped in HasOne as it is.
     */
    private fun unlockElevator2(context: Context?, unit: Unit?, panel: Panel?) {
        Logger.info("PanelWidget", "Elevator. Unit ${unit?.id}. PanelId ${panel?.id}. Panel Name ${panel?.name}")

        if (!ensureAuthorized(context)) return

        val body = Elevator.ElevatorQueryBody()
        body.panel = HasOne(panel)
        body.unit = HasOne(unit)

        val retrofit: Retrofit = RetrofitSingleton.getRetrofit()
        val backend: Elevator.ElevatorApi = retrofit.create(Elevator.ElevatorApi::class.java)
        val call: Call<Elevator.ElevatorResponse> = backend.unlockElevator(body)
        // The call runs asynchronously, and ElevatorUnlockCallback reports the result using the
        // same, possibly null, context.
        call.enqueue(ElevatorUnlockCallback(context))
    }

    /**
     * Treats a non-null User.user as signed in. Otherwise it shows a sign-in toast and opens
     * AuthHolderActivity when a context is available, and it returns false in both cases so the
     * caller stops.
     */
    private fun ensureAuthorized(context: Context?): Boolean {
        val userService = User.user

        if (userService == null) {
            Logger.info("PanelWidget", "User is not authorized")

            if (context != null) {
                Toast
                    .makeText(
                        context,
                        context.getString(R.string.widget_config_activity_please_sign_in),
                        Toast.LENGTH_LONG
                    )
                    .show()

                val intent = Intent(context, AuthHolderActivity::class.java)
                // NEW_TASK is needed because this context is not an Activity. CLEAR_TOP reuses an
                // AuthHolderActivity already in the task by closing the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }

            return false
        }

        return true
    }

    private fun startLiveView(context: Context?, unitId: String, panel: Panel?) {
        Logger.info("PanelWidget", "Live View. Unit $unitId. PanelId ${panel?.id}. Panel Name ${panel?.name}")
        if (!ensureAuthorized(context)) return

        // A panel that was not found yields -1, which makes the check below return without
        // starting anything.
        val id = panel?.id ?: "-1"
        val panelId = id.toLong()
        val liveViewIntent = Intent(context, CallActivity::class.java)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The stored value is the JSON form of an OAuthResult, parsed below; only its access_token
        // is passed to CallActivity.
        val tokenEncrypted = preferences.getString("access_token", "")

        // A missing token, unit id or panel id ends the tap silently, with no toast or log.
        if ((tokenEncrypted ?: "").isEmpty() || unitId == "" || panelId == -1L) {
            return
        }

        try {
            Logger.info("PanelWidget", "Create liveView Intent. Unit $unitId. PanelId $panelId. Panel Name ${panel?.name}.")

            val adapter = RetrofitSingleton.generateMoshi().adapter(OAuthResult::class.java)
            val token = adapter.fromJson(tokenEncrypted)
            val tokenClear = token?.access_token

            // The whole panel is passed to CallActivity as a JSON string extra, built with the
            // same Moshi setup as the token adapter.
            val panelString = RetrofitSingleton.generateMoshi().adapter(Panel::class.java).toJson(panel)

            val bundle = Bundle()
            bundle.putString("method", "widget")
            // The analytics event is logged before the activity is started.
            ElnoRelApplication.getAnalytics().logEvent("live_view", bundle)

            liveViewIntent.putExtra("com.elnorel.elnorel.webrtc.TOKEN", tokenClear)
            liveViewIntent.putExtra("com.elnorel.elnorel.webrtc.PANEL", panelString)
            // NEW_TASK is required to start an activity from a broadcast receiver's context.
            liveViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context?.startActivity(liveViewIntent)
        } catch (e: IOException) {
            Logger.error("WebRTC", "Cannot parse token: ", e)
        }
    }

    private fun openDoor(context: Context?, unit: Unit?, panel: Panel?) {
        Logger.info("PanelWidget", "Open Door. Unit ${unit?.id}. PanelId ${panel?.id}. Panel Name ${panel?.name}")

        // Unlike the other handlers, a null context ends here before the sign-in check, so no
        // sign-in prompt can appear.
        context ?: return

        if (!ensureAuthorized(context)) return

        // The tracker is notified once the user is known to be signed in, before the request is
        // built or sent.
        DoorOpenTracker.onDoorOpenRequested()

        val requestBody = DoorReleaseRequest()
        // The widget sends its release with the FRONT_DOOR_VIEW method, together with the unit and
        // panel relationships.
        requestBody.method = Door.ReleaseMethod.FRONT_DOOR_VIEW
        requestBody.unit = HasOne(unit)
        requestBody.panel = HasOne(panel)

        val backend = RetrofitSingleton.getRetrofit(context).create<APIDoor>(APIDoor::class.java)

        val request: Call<DoorReleaseRequest> = backend.doorReleaseRequest(requestBody)
        Logger.info("PanelWidget", "door open http request started")
        // DoorReleaseCallback reports the result with a toast and, on success, an analytics event.
        request.enqueue(DoorReleaseCallback(context))
    }

    /**
     * Companion members need no provider instance, so updateWidget can be called with any context
     * and manager.
     */
    companion object PanelWidgetHelper {
        /**
         * Updates the widget when creation, restore, visibility, min/max sizes is changed
         *
         * @param span The Widget cell size
         * @param views:   RemoteViews needed for setting UI
         * @param appWidgetId: Widget ID
         * @param sp:  SharedPreferences
         * @param context: Context
         */
        private fun updateVisibility(
            span: Int, views: RemoteViews, appWidgetId: Int,
            sp: SharedPreferences, context: Context
        ) {
            // The defaults match those in updateWidget: panel name and open door on, live view and
            // elevator off.
            val showPanelName = sp.getBoolean("widget_panel_id_${appWidgetId}_show_panel_name", true)
            val SHOW_OPEN_DOOR = sp.getBoolean("widget_panel_id_${appWidgetId}_show_open_door", true)
            val showLiveView = sp.getBoolean("widget_panel_id_${appWidgetId}_show_live_view", false)
            val showElevator = sp.getBoolean("widget_panel_id_${appWidgetId}_show_elevator", false)

            // For any height other than one cell, this branch only makes views visible and hides
            // nothing.
            if (span != 1) {
                if (showPanelName) {
                    views.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
                }
                if (SHOW_OPEN_DOOR) {
                    views.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
                }
                if (showElevator || showLiveView) {
                    views.setViewVisibility(R.id.view_horizontal_button_separator, View.VISIBLE)
                    views.setViewVisibility(R.id.ll_button_container, View.VISIBLE)
                }
            } else {
                // On a one-cell-high widget, a getScreenSize value below 6 leaves a single row.
                // That row is the open-door button alone when it is chosen, and the button
                // container alone otherwise.
                if (DeviceUtils2.getScreenSize(context) < 6) {
                    if (SHOW_OPEN_DOOR) {
                        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
                        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                        views.setViewVisibility(R.id.ll_button_container, View.GONE)
                    } else {
                        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
                        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                        views.setViewVisibility(R.id.bt_open_door, View.GONE)
                    }
                } else {
                    // With a value of 6 or more, the panel name is left alone. When the open-door
                    // button and another button are both chosen, the container row and its
                    // separator are hidden.
                    if (SHOW_OPEN_DOOR && (showLiveView || showElevator)) {
                        views.setViewVisibility(R.id.ll_button_container, View.GONE)
                        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
                    }
                }
            }
        }

        /**
         * The widget logic containing the button presses
         * and widget update
         *
         * @param context
         * @param appWidgetManager
         * @param sp
         * @param appWidgetId
         * @param deleteAll whether to log the widget state
         */
        fun updateWidget(
            context: Context?,
            appWidgetManager: AppWidgetManager,
            sp: SharedPreferences,
            appWidgetId: Int,
            deleteAll: Boolean = false
        ) {
            // The unit and panel are found by matching these stored ids against the signed-in
            // user's units; with no signed-in user, both are null.
            val unitId = sp.getString("widget_unit_id_$appWidgetId", "")
            val panelId = sp.getLong("widget_panel_id_$appWidgetId", -1)
            val unit = User.user
                ?.units
                ?.firstOrNull { it.id == unitId }
            val panel = unit
                ?.panels
                ?.firstOrNull { it.longId == panelId }

            val showPanelName = sp.getBoolean("widget_panel_id_${appWidgetId}_show_panel_name", true)
            val showOpenDoor = sp.getBoolean("widget_panel_id_${appWidgetId}_show_open_door", true)
            val showLiveView = sp.getBoolean("widget_panel_id_${appWidgetId}_show_live_view", false)
            val showElevator = sp.getBoolean("widget_panel_id_${appWidgetId}_show_elevator", false)

            if (deleteAll) {
                Logger.info(
                    "PanelWidget",
                    "Update Widget. Unit $unitId. PanelId $panelId. Panel Name ${panel?.name}. Unit is null ${unit == null}. Building is null ${unit?.building == null}"
                )

                Logger.info(
                    "PanelWidget",
                    "Update Widget. ShowPanelName $showPanelName. ShowOpenDoor $showOpenDoor. ShowLiveView $showLiveView. ShowElevator $showElevator"
                )
            }

            // Construct the RemoteViews object
            val views = RemoteViews(context?.packageName, R.layout.widget)
            // A panel that was not found leaves the name text null.
            views.setTextViewText(R.id.tv_panel_name, panel?.name)
            // The elevator button starts hidden and is shown only by the building branch below.
            views.setViewVisibility(R.id.bt_elevator, View.GONE)

            // Tapping the panel name opens WidgetConfigActivity for this widget. Using the widget
            // id as the request code keeps each widget's PendingIntent separate.
            val newIntent = Intent(context, WidgetConfigActivity::class.java)
            newIntent.action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
            newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(
                R.id.tv_panel_name,
                PendingIntent.getActivity(context, appWidgetId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // One Intent carries the stored unit and panel ids for all three buttons, and
            // onReceive checks them again. Its action is changed before each getBroadcast call.
            // Because the action is part of PendingIntent matching, each button gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras.
            val intent = Intent(context, PanelWidget::class.java)
            intent.putExtra("extra_widget_unit_id", unitId)
            intent.putExtra("extra_widget_panel_id", panelId)

            // Everything below, including the final updateAppWidget, runs only when the unit and
            // its building are known. Otherwise the built views are never pushed, and the widget
            // keeps showing what it had.
            if (unit?.building != null) {
                // The separator shown here is hidden again below when either the elevator or the
                // live-view button is off, so it stays visible only when both are on.
                views.setViewVisibility(R.id.vertical_separator, View.VISIBLE)

                /**
                 * Panel name visibility logic on build
                 *
                 */
                if (showPanelName) {
                    views.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
                } else {
                    views.setViewVisibility(R.id.ll_panel_name, View.GONE)
                }

                /**
                 * Elevator Button widget visibility logic on build
                 *
                 */
                if (unit.building?.isElevatorEnabled == true && showElevator) {
                    // The ENABLED flag records whether this button ended up shown.
                    // onAppWidgetOptionsChanged reads the elevator and live-view flags to choose
                    // labels at a width of three cells.
                    sp.edit().putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", true).apply()
                    views.setViewVisibility(R.id.bt_elevator, View.VISIBLE)
                    // onAppWidgetOptionsChanged writes the SHOW_TEXT flag from the widget width.
                    // Before any size change it defaults to true, so the label shows.
                    if (sp.getBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", true)) {
                        views.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
                    } else {
                        views.setViewVisibility(R.id.tv_elevator, View.GONE)
                    }
                    intent.action = "ACTION_WIDGET_ELEVATOR"
                    views.setOnClickPendingIntent(
                        R.id.bt_elevator,
                        PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    )
                } else {
                    sp.edit().putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false).apply()
                    views.setViewVisibility(R.id.bt_elevator, View.GONE)
                    views.setViewVisibility(R.id.vertical_separator, View.GONE)
                }

                /**
                 * Open Door Button widget visibility logic on build
                 *
                 */
                if (unit.building?.isDoorButtonEnabled == true && showOpenDoor) {
                    sp.edit().putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", true).apply()
                    views.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
                    if (sp.getBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)) {
                        views.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
                    } else {
                        views.setViewVisibility(R.id.tv_open_door, View.GONE)
                    }
                    intent.action = "ACTION_WIDGET_OPEN_DOOR"
                    views.setOnClickPendingIntent(
                        R.id.bt_open_door,
                        PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    )
                } else {
                    sp.edit().putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", false).apply()
                    views.setViewVisibility(R.id.bt_open_door, View.GONE)
                }

                /**
                 * Live View Button widget visibility logic on build
                 *
                 */
                if (panel != null && panel.frontDoorView && showLiveView) {
                    sp.edit().putBoolean("SP_LIVE_VIEW_ENABLED$appWidgetId", true).apply()
                    views.setViewVisibility(R.id.bt_live_view, View.VISIBLE)
                    if (sp.getBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", true)) {
                        views.setViewVisibility(R.id.tv_live_view, View.VISIBLE)
                    } else {
                        views.setViewVisibility(R.id.tv_live_view, View.GONE)
                    }
                    intent.action = "ACTION_WIDGET_LIVE_VIEW"
                    views.setOnClickPendingIntent(
                        R.id.bt_live_view,
                        PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    )
                } else {
                    sp.edit().putBoolean("SP_LIVE_VIEW_ENABLED$appWidgetId", false).apply()
                    views.setViewVisibility(R.id.bt_live_view, View.GONE)
                    views.setViewVisibility(R.id.vertical_separator, View.GONE)
                }

                // This is the height span saved by onAppWidgetOptionsChanged. Before any size
                // change it defaults to 2, so the height rules treat the widget as more than one
                // cell high.
                val hSp = sp.getInt("widget_panel_id_${appWidgetId}_widget_height", 2)
                if (context != null) {
                    // Applied after the per-button settings so the height rules override them. For
                    // example, a one-cell height with a getScreenSize value below 6 hides the
                    // panel name even when showPanelName is true.
                    updateVisibility(hSp, views, appWidgetId, sp, context)
                }
                // updateAppWidget replaces the widget's whole view tree, unlike the partial update
                // used for size changes.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
