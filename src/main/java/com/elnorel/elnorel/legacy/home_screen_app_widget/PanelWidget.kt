/*
 * Home-screen widget provider that shows a panel name, a door button and an elevator button for
 * each placed widget, driven by keys in the widget_preferences file that end with the widget id.
 * updateWidget builds the full RemoteViews from those keys and wires the buttons to broadcasts
 * back to this class. onReceive checks such a broadcast against a configured widget and a
 * signed-in user, then launches the door or elevator request on a coroutine whose result a
 * collector shows as a toast. onAppWidgetOptionsChanged turns the new size into cell spans, stores
 * height and text flags, and patches the views; onDeleted drops a widget's keys.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.data.repositories.access_devices.AccessDevicesRepository
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils
import com.elnorel.elnorel.utils.PermissionChecker
import com.elnorel.elnorel.utils.ScreenTracker

import dialogs.DialogHelper

import java.util.Arrays

import javax.inject.Inject

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c1_2
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class PanelWidget : AppWidgetProvider() {

  @Inject
  lateinit var repo: AccessDevicesRepository

  /**
   * Requests launched from openDoor and callElevator run here, so they keep going after onReceive
   * has returned.
   */
  private val scope = CoroutineScope(c1_2.b())

  override fun onReceive(context: Context?, intent: Intent?) {
    // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
    // other callbacks; the two custom button actions are handled below.
    super.onReceive(context, intent)
    if (intent?.action == "ACTION_WIDGET_OPEN_DOOR" || intent?.action == "ACTION_WIDGET_ELEVATOR") {
      // The system creates this provider without injection, so repo must be filled before openDoor
      // or callElevator touch it.
      ensureInjected()
      val extras = intent?.extras
      if (extras != null) {
        // Both extras default to an empty string, so a broadcast missing either one fails the
        // isNotEmpty check and does nothing.
        val tenantId = extras.getString("extra_widget_unit_id", "")
        val accessPointId = extras.getString("extra_widget_panel_id", "")
        if (accessPointId.isNotEmpty() && tenantId.isNotEmpty()) {
          Logger2.log("PanelWidget", "openDoor invoked tenantId:$tenantId accessPointId:$accessPointId")
          // A button press acts only if its tenant and access point still match some placed widget
          // and a user is signed in; otherwise checkUserAuthorized has already sent the user to
          // sign in.
          context?.let { if (isConfiguredPanel(it, tenantId, accessPointId) && checkUserAuthorized(it)) {
            when (intent?.action) {
              "ACTION_WIDGET_OPEN_DOOR" -> openDoor(context, tenantId, accessPointId)
              "ACTION_WIDGET_ELEVATOR" -> callElevator(context, tenantId, accessPointId)
            }
          } }
        }
      }
    }
  }

  override fun onDeleted(context: Context, appWidgetIds: IntArray) {
    super.onDeleted(context, appWidgetIds)
    Logger2.log("PanelWidget", "onDeleted ${Arrays.toString(appWidgetIds)}")
    val sharedPreferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    // Each deleted id loses its tenant, access point, display flags, enabled flags and name; apply
    // writes the removals in one asynchronous batch.
    appWidgetIds.forEach { appWidgetId ->
      editor.remove("widget_tenant_id_$appWidgetId")
      editor.remove("widget_access_point_id_$appWidgetId")
      editor.remove("widget_panel_id_${appWidgetId}_show_panel_name")
      editor.remove("widget_panel_id_${appWidgetId}_show_open_door")
      editor.remove("widget_panel_id_${appWidgetId}_show_live_view")
      editor.remove("widget_panel_id_${appWidgetId}_show_elevator")
      editor.remove("SP_ELEVATOR_ENABLED$appWidgetId")
      editor.remove("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId")
      editor.remove("SP_WIDGET_NAME$appWidgetId")
    }
    editor.apply()
  }

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    super.onUpdate(context, appWidgetManager, appWidgetIds)
    Logger2.log("PanelWidget", "onUpdate. Widget Ids:" + Arrays.toString(appWidgetIds))
    val sharedPreferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
    // All ids share one preferences instance, and logDetails keeps its default of false here.
    appWidgetIds.forEach { appWidgetId ->
      updateWidget(context, appWidgetManager, sharedPreferences, appWidgetId)
    }
  }

  /**
   * commit() writes synchronously on the calling thread, which lint warns about; the annotation
   * silences that warning.
   */
  @SuppressLint("ApplySharedPref")
  override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
    // The sizes are read back from the manager, not from newOptions. If the manager is null every
    // bound becomes -1, and calculateCellSpan then returns 1.
    val options = appWidgetManager?.getAppWidgetOptions(appWidgetId)
    val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: -1
    val maxWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: -1
    val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: -1
    val maxHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: -1

    val width = calculateCellSpan(minWidth, maxWidth)
    val height = calculateCellSpan(minHeight, maxHeight)
    Logger2.log("PanelWidget", "Widget size. width: $width, height: $height")

    if (context != null) {
      val views = RemoteViews(context.packageName, R.layout.widget)
      val sharedPreferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()
      val elevatorEnabled = sharedPreferences.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
      // This pending height is saved by the commit() in whichever branch of the width switch runs
      // below, because every width reaches one of them.
      editor.putInt("widget_panel_id_${appWidgetId}_widget_height", height)
      // applyPanelVisibility reads the door and elevator flags stored for this widget id.
      applyPanelVisibility(height, views, appWidgetId, sharedPreferences, context)
      // A one-cell-wide widget drops its padding and background and hides the name, separator and
      // button container, which leaves only the door button.
      if (width == 1) {
        views.setViewPadding(R.id.rl_root_view, 0, 0, 0, 0)
        views.setViewPadding(R.id.bt_open_door, 0, 0, 0, 0)
        views.setInt(R.id.rl_root_view, "setBackgroundResource", R.drawable.bg_widget_empty)
        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
        views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
        views.setViewVisibility(R.id.ll_button_container, View.GONE)
      } else {
        views.setInt(R.id.rl_root_view, "setBackgroundResource", R.drawable.bg_widget)
        val margins8 = NetworkUtils.dpToPx(context, 8)
        views.setViewPadding(R.id.rl_root_view, margins8, margins8, margins8, margins8)
        val margins16 = NetworkUtils.dpToPx(context, 16)
        views.setViewPadding(R.id.bt_open_door, margins16, 0, margins16, 0)
      }
      // Text flags stored here are read by updateWidget: widths 1 and 2 hide every label, width 3
      // shows only the door label, and wider widgets show all of them.
      when(width){
        1,
        2 -> {
          views.setViewVisibility(R.id.tv_open_door, View.GONE)
          views.setViewVisibility(R.id.tv_elevator, View.GONE)
          editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", false)
            .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", false)
            .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", false).commit()
        }
        3 -> {
          // At width 3 the elevator label is made visible only when the stored elevator flag is
          // on.
          if (elevatorEnabled) views.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
          views.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
          editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
            .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", false)
            .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", false).commit()
        }
        else -> {
          views.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
          views.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
          editor.putBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true)
            .putBoolean("SP_LIVE_VIEW_SHOW_TEXT$appWidgetId", true)
            .putBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", true).commit()
        }
      }
      // A partial update merges only the properties set above into the current views, so the click
      // intents from updateWidget stay in place.
      appWidgetManager?.partiallyUpdateAppWidget(appWidgetId, views)
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }
  }

  override fun onDisabled(context: Context) {
    super.onDisabled(context)
    Logger2.log("PanelWidget", "onDisabled")
  }

  companion object {

    /**
     * These are companion fields, shared by every widget id; each updateWidget call overwrites
     * them, so they hold the values of the most recently updated widget.
     */
    private var doorEnabled = false
    private var elevatorEnabled = false

    var isElevatorEnabled: Boolean
      get() = elevatorEnabled
      set(value) {
        elevatorEnabled = value
      }

    var isDoorEnabled: Boolean
      get() = doorEnabled
      set(value) {
        doorEnabled = value
      }

    // Rebuilds the widget views from the configuration stored for the given widget id.
    fun updateWidget(context: Context?, appWidgetManager: AppWidgetManager, sp: SharedPreferences, appWidgetId: Int, logDetails: Boolean? = false) {
      val tenantId = sp.getString("widget_tenant_id_$appWidgetId", "")
      val accessPointId = sp.getString("widget_access_point_id_$appWidgetId", "")
      // The panel name and door button default to shown, and the elevator defaults to hidden, for
      // ids that have no stored choice.
      val showPanelName = sp.getBoolean("widget_panel_id_${appWidgetId}_show_panel_name", true)
      val showOpenDoor = sp.getBoolean("widget_panel_id_${appWidgetId}_show_open_door", true)
      val showElevator = sp.getBoolean("widget_panel_id_${appWidgetId}_show_elevator", false)
      val panelName = sp.getString("SP_WIDGET_NAME$appWidgetId", "")
      isElevatorEnabled = sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
      isDoorEnabled = sp.getBoolean("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId", false)

      if(logDetails == true) {
        Logger2.log("PanelWidget", "Update Widget. TenantId $tenantId. AccessPointId $accessPointId.")
        Logger2.log("PanelWidget", "Update Widget. ShowPanelName $showPanelName. ShowOpenDoor $showOpenDoor. ShowElevator $showElevator")
        Logger2.log("PanelWidget", "Update Widget. Elevator unit.getBuilding()?.isElevatorEnabled $isElevatorEnabled. showElevator $showElevator")
        Logger2.log("PanelWidget", "Update Widget. Open Door  unit.getBuilding()?.isDoorButtonEnabled $isDoorEnabled. showOpenDoor $showOpenDoor")
      }

      // A null context gives a null package name here, and the applyPanelVisibility pass below is
      // then skipped.
      val views = RemoteViews(context?.packageName, R.layout.widget)
      views.setTextViewText(R.id.tv_panel_name, panelName)
      views.setViewVisibility(R.id.bt_elevator, View.GONE)

      val openConfigIntent = Intent(context, WidgetConfigActivity::class.java).apply {
        action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
      }
      // Using appWidgetId as the request code keeps the configure PendingIntents of different
      // widgets apart.
      views.setOnClickPendingIntent(R.id.tv_panel_name, PendingIntent.getActivity(context, appWidgetId, openConfigIntent, PermissionChecker.pendingIntentFlags()))

      // One intent serves both buttons; its action is set just before each getBroadcast, and the
      // two actions make the two PendingIntents distinct.
      val actionIntent = Intent(context, PanelWidget::class.java).apply {
        putExtra("extra_widget_unit_id", tenantId)
        putExtra("extra_widget_panel_id", accessPointId)
      }

      if (showPanelName) {
        views.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
      } else {
        views.setViewVisibility(R.id.ll_panel_name, View.GONE)
      }

      // The elevator shows only when the stored enabled flag and the user's choice are both true.
      // The combined result is then written back to SP_ELEVATOR_ENABLED, which
      // applyPanelVisibility and onAppWidgetOptionsChanged read.
      if (isElevatorEnabled && showElevator) {
        sp.edit().putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", true).apply()
        views.setViewVisibility(R.id.bt_elevator, View.VISIBLE)
        // The text flag defaults to true, so the label shows until onAppWidgetOptionsChanged has
        // stored a width-based value.
        if (sp.getBoolean("SP_ELEVATOR_SHOW_TEXT$appWidgetId", true))
          views.setViewVisibility(R.id.tv_elevator, View.VISIBLE)
        else
          views.setViewVisibility(R.id.tv_elevator, View.GONE)
        actionIntent.apply { action = "ACTION_WIDGET_ELEVATOR" }
        views.setOnClickPendingIntent(R.id.bt_elevator, PendingIntent.getBroadcast(context, appWidgetId, actionIntent, PermissionChecker.pendingIntentFlags()))
      } else {
        sp.edit().putBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false).apply()
        views.setViewVisibility(R.id.bt_elevator, View.GONE)
      }

      if (isDoorEnabled && showOpenDoor) {
        // The door result goes to SP_OPEN_DOOR_ENABLED, a different key from the
        // SP_SWIPE_TO_OPEN_ENABLED flag read above.
        sp.edit().putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", true).apply()
        views.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
        if (sp.getBoolean("SP_OPEN_DOOR_SHOW_TEXT$appWidgetId", true))
          views.setViewVisibility(R.id.tv_open_door, View.VISIBLE)
        else
          views.setViewVisibility(R.id.tv_open_door, View.GONE)
        actionIntent.apply { action = "ACTION_WIDGET_OPEN_DOOR" }
        views.setOnClickPendingIntent(R.id.bt_open_door, PendingIntent.getBroadcast(context, appWidgetId, actionIntent, PermissionChecker.pendingIntentFlags()))
      } else {
        sp.edit().putBoolean("SP_OPEN_DOOR_ENABLED$appWidgetId", false).apply()
        views.setViewVisibility(R.id.bt_open_door, View.GONE)
      }

      // With no stored height the default of 2 sends applyPanelVisibility to its regular branch,
      // not the one-row layout.
      val height = sp.getInt("widget_panel_id_${appWidgetId}_widget_height", 2)
      if (context != null) {
        applyPanelVisibility(height, views, appWidgetId, sp, context)
      }

      // A full update replaces every view of this widget, unlike the partial update in
      // onAppWidgetOptionsChanged.
      appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun applyPanelVisibility(height: Int, views: RemoteViews, appWidgetId: Int, sp: SharedPreferences, context: Context) {
      val showPanelName = sp.getBoolean("widget_panel_id_${appWidgetId}_show_panel_name", true)
      // The door counts as shown only if the user chose it and the stored swipe-to-open flag is
      // on; the elevator below is combined the same way.
      val showOpenDoor = sp.getBoolean("widget_panel_id_${appWidgetId}_show_open_door", true) && sp.getBoolean("SP_SWIPE_TO_OPEN_ENABLED$appWidgetId", false)
      val showLiveView = sp.getBoolean("widget_panel_id_${appWidgetId}_show_live_view", false)
      val showElevator = sp.getBoolean("widget_panel_id_${appWidgetId}_show_elevator", false) && sp.getBoolean("SP_ELEVATOR_ENABLED$appWidgetId", false)
      // At height 1 on screens where ScreenTracker.screenSize is below 6, only one button area is
      // kept: the door button if the door is shown, otherwise the button container.
      if (height == 1) {
        val windowSize = ScreenTracker.screenSize(context)
        if(windowSize < 6) {
          if (showOpenDoor) {
            views.setViewVisibility(R.id.ll_panel_name, View.GONE)
            views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
            views.setViewVisibility(R.id.ll_button_container, View.GONE)
          } else {
            views.setViewVisibility(R.id.ll_panel_name, View.GONE)
            views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
            views.setViewVisibility(R.id.bt_open_door, View.GONE)
          }
        } else if (showOpenDoor) {
          if(showLiveView || showElevator) {
            views.setViewVisibility(R.id.ll_button_container, View.GONE)
            views.setViewVisibility(R.id.view_horizontal_button_separator, View.GONE)
          }
        }
      } else {
        // This branch only turns views on; anything it does not cover keeps the visibility the
        // caller already set.
        if (showPanelName) views.setViewVisibility(R.id.ll_panel_name, View.VISIBLE)
        if (showOpenDoor) views.setViewVisibility(R.id.bt_open_door, View.VISIBLE)
        if (showElevator || showLiveView) {
          views.setViewVisibility(R.id.view_horizontal_button_separator, View.VISIBLE)
          views.setViewVisibility(R.id.ll_button_container, View.VISIBLE)
        }
      }
    }

    /**
     * Builds the same intent shape that updateWidget wires to the buttons and that onReceive
     * expects, using the same two extra keys.
     */
    fun createActionIntent(context: Context?, mAction: String, tenantId: String, deviceId: String): Intent {
      return Intent(context, PanelWidget::class.java).apply {
        action = mAction
        putExtra("extra_widget_unit_id", tenantId)
        putExtra("extra_widget_panel_id", deviceId)
      }
    }
  }

  private fun isConfiguredPanel(context: Context, tenantId: String, accessPointId: String): Boolean {
    val sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
    // Only ids currently bound to this provider are searched, so with no placed widgets the result
    // is false.
    val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, PanelWidget::class.java))
    return ids.any {
      sp.getString("widget_tenant_id_$it", "") == tenantId && sp.getString("widget_access_point_id_$it", "") == accessPointId
    }
  }

  private fun ensureInjected() {
    // The isInitialized check means injection runs at most once for each provider instance.
    if(!this::repo.isInitialized) {
      injectDependencies()
    }
  }

  private fun checkUserAuthorized(context: Context): Boolean {
    return if (User.getUser() == null) {
      Logger2.log("PanelWidget", "User is not authorized")
      Toast.makeText(context, context.getString(R.string.widget_config_activity_please_sign_in), Toast.LENGTH_LONG).show()
      val intent = Intent(context, LoginActivity::class.java).apply {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context such
        // as a broadcast receiver.
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      context.startActivity(intent)
      false
    } else
      true
  }

  // Returns the cell count whose size in dp, the unit of the widget's size options, fits between
  // minSize and maxSize, or else the closest one.
  private fun calculateCellSpan(minSize: Int, maxSize: Int): Int {
    // Tracks the closest candidate so far, measured against whichever bound is nearer.
    var minDifference = Int.MAX_VALUE
    var cellSpan = -1
    for (i in 1..20) {
      // The size works out to 10 × i, giving the candidates 10, 20, …, 200.
      val size = (i * 40f).toInt() - i * 30
      // Example: min 110 and max 180 return 11 at once, because size 110 is the first one in the
      // range.
      if (size in minSize..maxSize) {
        return i
      }
      // Example with no size in range, min 25 and max 28: i=2 gives diff 5, then i=3 (size 30)
      // gives diff 2, so the result is 3.
      val minDiff = abs(minSize - size)
      val maxDiff = abs(size - maxSize)
      if (minDifference > minDiff) {
        cellSpan = i
        minDifference = minDiff
      }
      // The same candidate may win by its distance to max after losing by its distance to min.
      if (minDifference > maxDiff) {
        cellSpan = i
        minDifference = maxDiff
      }
    }
    // This is only reached when no candidate fell within the range; it returns the closest i, or 1
    // for the -1/-1 bounds.
    return cellSpan
  }

  private fun callElevator(
    context: Context?,
    tenantId: String,
    panelId: String
  ) {
    scope.launch {
      // Each emitted result is passed to the collector, which shows a toast and then calls
      // trackWidgetEvent.
      val result = repo.callElevator(panelId, tenantId)
      result.collect(CallElevatorCollector(context, this@PanelWidget))
    }
  }

  private fun openDoor(
    context: Context?,
    tenantId: String,
    panelId: String,
  ) {
    scope.launch {
      // Like callElevator, this runs on scope, so onReceive has already returned when the result
      // arrives.
      val result = repo.openDoor(panelId, tenantId)
      result.collect(OpenDoorCollector(context, this@PanelWidget))
    }
  }

  private fun injectDependencies(){
    // Fills repo through the application's component; ensureInjected is what calls this.
    ElnoRelApplication.instance.appComponent.appResources().create().inject(this)
  }

  internal fun trackWidgetEvent(action: String) {
    // Internal so the two collectors can call it after showing their result toast.
    AnalyticsTracker2.trackEvent(action, "PanelWidget")
    DialogHelper.onActionCompleted()
  }
}
