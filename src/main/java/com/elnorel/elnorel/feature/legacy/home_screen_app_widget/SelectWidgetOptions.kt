/*
 * Lets the user choose which controls a home-screen widget shows for one access point, previews
 * the choice live, and on confirmation stores it and refreshes the widget. The access point and
 * tenant arrive in the fragment arguments, and the access point's capabilities decide whether the
 * elevator and open-door rows are offered at all. Each row toggle updates one show flag and its
 * preview element, then refreshLayout fixes the separator and the visibility of the whole preview.
 * saveWidgetConfig reads the checkboxes, writes preference keys suffixed with
 * WidgetConfigActivity.widgetId, calls PanelWidget.updateWidget and finishes the activity.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.animation.LayoutTransition
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.databinding.WidgetFeatureFragmentBinding
import logging.Logger2
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.analytics.EventId
import org.koin.android.ext.android.inject

class SelectWidgetOptions : BaseFragment(null) {

  private var _binding: WidgetFeatureFragmentBinding? = null
  /**
   * Valid only between onCreateView and onDestroy; any access outside that window throws.
   */
  private val binding get() = _binding!!

  private var tenantId: String? = null
  private var accessPoint: BmxAccessPoint? = null

  private var elevatorEnabled: Boolean = false
  private var swipeToOpenEnabled: Boolean = false

  /**
   * Preview flags start true; onViewCreated clears the elevator and open-door flags when the
   * access point lacks that capability.
   */
  private var showOpenDoor = true
  private var showPanelName = true
  private var showElevator = true

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // Inflated without a parent; the container argument is not used.
    _binding = WidgetFeatureFragmentBinding.inflate(layoutInflater)
    binding.toolbar.setNavigationOnClickListener(::onBackClicked)
    return binding.root
  }

  override fun onDestroy() {
    super.onDestroy()
    _binding = null
  }

  override fun onResume() {
    super.onResume()
    // Re-applies all three flags to the preview each time the fragment resumes, after
    // onViewCreated has set them.
    updatePanelNameRow()
    updateOpenDoorRow()
    updateElevatorRow()
    refreshLayout()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    arguments?.let {
      accessPoint = it.getParcelable("bmx_device_id")
      tenantId = it.getString("bmx_tenant")
    }

    // Throws if the arguments hold no access point under "bmx_device_id". Both capability flags
    // are computed only when capabilities is non-null; otherwise they stay false.
    accessPoint!!.capabilities?.let {

      // The elevator needs hasElevatorCall and hasElevatorEnabled to be exactly true; a null
      // hasElevatorEnabled counts as false.
      elevatorEnabled = accessPoint?.let { accessPoint ->
        accessPoint.hasElevatorCall && accessPoint.hasElevatorEnabled == true
      } ?: false

      swipeToOpenEnabled = accessPoint?.let { accessPoint ->
        accessPoint.hasSwipeToOpen
      } ?: false
    }

    // Rows for unsupported features are hidden and their flags cleared, so those features never
    // appear in the preview.
    if (elevatorEnabled) {
      showElevator = true
      binding.elevatorLayout.visibility = View.VISIBLE
    } else {
      showElevator = false
      binding.elevatorLayout.visibility = View.GONE
    }

    if (swipeToOpenEnabled) {
      showOpenDoor = true
      binding.openDoorLayout.visibility = View.VISIBLE
    } else {
      showOpenDoor = false
      binding.openDoorLayout?.visibility = View.GONE
    }

    // The elevator box starts checked only when supported; the other two boxes keep their layout
    // defaults.
    binding.elevatorCheckBox.isChecked = elevatorEnabled

    // Each row has two listeners: tapping the row flips its checkbox by hand, while tapping the
    // checkbox reads the state it has already toggled itself.
    binding.panelNameLayout.setOnClickListener(::onPanelNameToggled)
    binding.panelNameCheckBox.setOnClickListener(::onPanelNameChecked)

    binding.elevatorLayout.setOnClickListener(::onElevatorToggled)
    binding.elevatorCheckBox.setOnClickListener(::onElevatorChecked)

    binding.openDoorLayout?.setOnClickListener(::onOpenDoorToggled)
    binding.openDoorCheckBox.setOnClickListener(::onOpenDoorChecked)

    binding.finishSetupButton.setOnClickListener(::onDoneClicked)
    // Animates the preview buttons as they appear and disappear.
    binding.widgetBinding.llButtonContainer
      .layoutTransition = LayoutTransition()
  }

  private fun onPanelNameToggled(unUsed: View) {
    // A row click does not toggle the box, so the new value is the inverse of the current state
    // and is written back. Example: checked true gives showPanelName false, and the box becomes
    // unchecked.
    showPanelName = !binding.panelNameCheckBox.isChecked
    binding.panelNameCheckBox.isChecked = showPanelName
    updatePanelNameRow()
    refreshLayout()
  }

  private fun onPanelNameChecked(unUsed: View) {
    // The checkbox has already flipped itself on click, so its state is taken as is.
    showPanelName = binding.panelNameCheckBox.isChecked
    updatePanelNameRow()
    refreshLayout()
  }

  private fun onElevatorToggled(unUsed: View) {
    showElevator = !binding.elevatorCheckBox.isChecked
    binding.elevatorCheckBox.isChecked = showElevator
    updateElevatorRow()
    refreshLayout()
  }

  private fun onElevatorChecked(unUsed: View) {
    showElevator = binding.elevatorCheckBox.isChecked
    updateElevatorRow()
    refreshLayout()
  }

  private fun onOpenDoorToggled(unUsed: View) {
    showOpenDoor = !binding.openDoorCheckBox.isChecked
    binding.openDoorCheckBox.isChecked = showOpenDoor
    updateOpenDoorRow()
    refreshLayout()
  }

  private fun onOpenDoorChecked(unUsed: View) {
    showOpenDoor = binding.openDoorCheckBox.isChecked
    updateOpenDoorRow()
    refreshLayout()
  }

  private fun onBackClicked(unUsed: View) {
    // Pops this fragment off the back stack rather than finishing the activity.
    fragmentManager?.popBackStack()
  }

  private fun onDoneClicked(unUsed: View) {
    saveWidgetConfig()
  }

  /**
   * Runs after every single-row update, because the separator and the whole preview depend on more
   * than one flag.
   */
  private fun refreshLayout() {
    updateSwipeRow()
    updateRootVisibility()
  }

  private fun updateRootVisibility() {
    // With all three flags false the preview has nothing to show, so it is hidden entirely.
    if (!showOpenDoor && !showElevator && !showPanelName) {
      binding.widgetBinding.root.visibility = View.GONE
    } else {
      binding.widgetBinding.root.visibility = View.VISIBLE
    }
  }

  private fun updatePanelNameRow() {
    if (showPanelName) {
      binding.widgetBinding.llPanelName.visibility = View.VISIBLE
    } else {
      binding.widgetBinding.llPanelName.visibility = View.GONE
    }
  }

  private fun updateOpenDoorRow() {
    if (showOpenDoor) {
      binding.widgetBinding.btOpenDoor.visibility = View.VISIBLE
    } else {
      binding.widgetBinding.btOpenDoor.visibility = View.GONE
    }
  }

  private fun updateElevatorRow() {
    if (showElevator) {
      binding.widgetBinding.btElevator.visibility = View.VISIBLE
    } else {
      binding.widgetBinding.btElevator.visibility = View.GONE
    }
  }

  private fun updateSwipeRow() {
    // The separator shows only when both the open-door and elevator buttons show; the panel name
    // does not affect it.
    if (showOpenDoor && showElevator) {
      binding.widgetBinding.viewHorizontalButtonSeparator.visibility = View.VISIBLE
    } else {
      binding.widgetBinding.viewHorizontalButtonSeparator.visibility = View.GONE
    }
  }

  private fun saveWidgetConfig() {

    // The at-least-one rule applies only when swipe-to-open is supported; otherwise saving goes
    // ahead even with both boxes unchecked.
    if (swipeToOpenEnabled) {
      if (!binding.openDoorCheckBox.isChecked && !binding.elevatorCheckBox.isChecked) {
        Toast.makeText(
          activity,
          "Chose at least one feature",
          Toast.LENGTH_LONG,
        ).show()
        return
      }
    }

    activity?.setResult(Activity.RESULT_OK, WidgetConfigActivity.resultValue)

    Logger2.info("SelectWidgetOptions", "finish config. widget id: " + WidgetConfigActivity.widgetId)

    // The final choices come from the checkboxes and shadow the fields of the same names.
    val showPanelName = binding.panelNameCheckBox.isChecked
    val showOpenDoor = binding.openDoorCheckBox.isChecked
    val showElevator = binding.elevatorCheckBox.isChecked
    Logger2.info("SelectWidgetOptions", "finish config. TenantID $tenantId")
    Logger2.info("SelectWidgetOptions", "finish config. AccessPoint $accessPoint")
    Logger2.info("SelectWidgetOptions", "finish config. Show panel name $showPanelName")
    Logger2.info("SelectWidgetOptions", "finish config. Show open door $showOpenDoor")
    Logger2.info("SelectWidgetOptions", "finish config. Show elevator $showElevator")

    // Add the panel instance to preferences
    val prefs =
      activity?.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)

    prefs?.edit()?.apply {
      // Every key carries the widget id so each widget keeps separate settings; putString with a
      // null tenant or access point id removes that key.
      val widgetId = WidgetConfigActivity.widgetId
      putString(
        "widget_tenant_id_" + widgetId,
        tenantId,
      )
      putString(
        "widget_access_point_id_" + widgetId,
        accessPoint?.id,
      )
      putBoolean(
        "widget_panel_id_" + widgetId + "_show_panel_name",
        showPanelName,
      )
      putBoolean(
        "widget_panel_id_" + widgetId + "_show_open_door",
        showOpenDoor,
      )
      putBoolean(
        "widget_panel_id_" + widgetId + "_show_elevator",
        showElevator,
      )
      // The capability flags are stored next to the user's choices, under keys with a different
      // prefix.
      putBoolean(
        "SP_ELEVATOR_ENABLED" + widgetId,
        elevatorEnabled,
      )
      putBoolean(
        "SP_SWIPE_TO_OPEN_ENABLED" + widgetId,
        swipeToOpenEnabled,
      )
      // Falls back to a fixed label when the access point or its name is null.
      putString(
        "SP_WIDGET_NAME" + widgetId,
        accessPoint?.name ?: "Access Point Name",
      )
      // commit writes synchronously, so the values are persisted before the preferences object is
      // handed to updateWidget.
      commit()
    }

    // Get access to the appWidget Manager
    val appWidgetManager = AppWidgetManager.getInstance(activity)
    // Refresh the configured widget
    if (prefs != null && activity != null) {
      // Refreshes only the widget being configured, using the preferences just written.
      PanelWidget.updateWidget(
        context = activity,
        appWidgetManager = appWidgetManager!!,
        sp = prefs,
        appWidgetId = WidgetConfigActivity.widgetId,
        showLogs = true,
      )
    } else {
      // Without an activity or preferences the widget is not redrawn, but the analytics event is
      // still logged and finishing is still attempted.
      Logger2.info(
        "SelectWidgetOptions",
        "widget doesn't updated. Activity is null " + (activity == null) + ". Sp is null " + (prefs == null),
      )
    }

    analyticsRepository
      .logEvent(eventId = EventId.WIDGET_ADDED)

    activity?.finish()
  }

  /**
   * Injected lazily by Koin and resolved on first use in saveWidgetConfig.
   */
  private val analyticsRepository: AnalyticsRepository by inject()

  companion object
}
