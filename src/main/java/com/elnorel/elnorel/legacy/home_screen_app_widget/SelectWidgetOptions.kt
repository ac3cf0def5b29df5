/*
 * Lets the user choose which features a home-screen widget shows, then saves that choice. When the
 * view is created, it reads an access point and a tenant id from the fragment arguments. From the
 * access point it works out whether the elevator and open-door options are offered, and it wires
 * each option row and checkbox to the show flags. Every toggle updates the matching row of an
 * embedded widget preview, then refreshes the separator and the preview as a whole. On confirm it
 * stores the settings in shared preferences under keys suffixed with WidgetConfigActivity's widget
 * id, binds the widget and finishes the activity.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment

import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.utils.Logger2

@StabilityInferred(parameters = 0)
class SelectWidgetOptions : Fragment() {

    /**
     * Read from the arguments in onViewCreated; it must be present there, since the non-null
     * assertion that follows throws otherwise.
     */
    private var accessPoint: BmxAccessPoint? = null
    private var tenantId: String? = null
    /**
     * The three show flags drive the preview rows; they start true, and onViewCreated overwrites
     * the open-door and elevator ones from the access point's capabilities.
     */
    private var showPanelName: Boolean = true
    private var showOpenDoor: Boolean = true
    private var showElevator: Boolean = true
    /**
     * Capabilities of the access point; they stay false unless its building is set, and they are
     * saved alongside the user's choices on confirm.
     */
    private var elevatorEnabled: Boolean = false
    private var swipeToOpenEnabled: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.widget_feature_fragment, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // Back navigation pops this fragment from the back stack rather than finishing the
        // activity.
        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }
        return view
    }

    override fun onResume() {
        super.onResume()

        // onViewCreated has already set the flags by the time onResume runs, so the preview
        // matches them each time the fragment becomes visible. refreshViews comes last because the
        // separator and footer depend on all three flags.
        updatePanelNameRow()
        updateOpenDoorRow()
        updateElevatorRow()

        refreshViews()
    }

    /**
     * The separator and footer depend on combinations of flags, so every toggle calls this after
     * updating its own row.
     */
    private fun refreshViews() {
        updateSeparator()
        updateFooterVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            accessPoint = it.getParcelable("bmx_device_id")
            tenantId = it.getString("bmx_tenant")
        }

        // The capability flags are derived only when the building is set. isElevatorCall and
        // isSwipeToOpen are compared with true so that null counts as off; for example,
        // isElevatorCall true with isElevatorEnabled false leaves the elevator option hidden.
        accessPoint!!.let {
            if (it.building != null) {
                elevatorEnabled = it.isElevatorCall == true && it.isElevatorEnabled
                swipeToOpenEnabled = it.isSwipeToOpen == true
            }
        }

        // An offered option gets a visible row and a true flag; otherwise the row is gone and the
        // flag is false, so the preview hides that button too.
        if (elevatorEnabled) {
            showElevator = true
            (findChildView(ViewIds.llElevatorOption) as LinearLayout?)?.let {
                it?.visibility = View.VISIBLE
            }
        } else {
            showElevator = false
            (findChildView(ViewIds.llElevatorOption) as LinearLayout?)?.let {
                it?.visibility = View.GONE
            }
        }
        if (swipeToOpenEnabled) {
            showOpenDoor = true
            (findChildView(ViewIds.llOpenDoorOption) as LinearLayout?)?.let {
                it?.visibility = View.VISIBLE
            }
        } else {
            showOpenDoor = false
            (findChildView(ViewIds.llOpenDoorOption) as LinearLayout?)?.let {
                it?.visibility = View.GONE
            }
        }

        (findChildView(ViewIds.cbElevator) as CheckBox?)?.let {
            // The elevator box starts checked exactly when the elevator feature is offered; the
            // open-door and panel-name boxes keep their layout state.
            it?.isChecked = elevatorEnabled
        }
        (findChildView(ViewIds.llPanelNameOption) as LinearLayout?)?.let {
            // Tapping the row sets the flag to the opposite of the checkbox's current state and
            // writes it back, so row and box stay in step; if the checkbox can't be found, the
            // flag becomes true.
            it?.setOnClickListener {
                showPanelName = (findChildView(ViewIds.cbPanelName) as CheckBox?)?.let { !it.isChecked } ?: true
                (findChildView(ViewIds.cbPanelName) as CheckBox?)?.let {
                    it?.isChecked = showPanelName
                }
                updatePanelNameRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.cbPanelName) as CheckBox?)?.let {
            // A tap on the box itself has already toggled it, so the flag copies the new state
            // instead of inverting it.
            it?.setOnClickListener {
                showPanelName = (findChildView(ViewIds.cbPanelName) as CheckBox?)?.let { it.isChecked } ?: true
                updatePanelNameRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.llElevatorOption) as LinearLayout?)?.let {
            it?.setOnClickListener {
                showElevator = (findChildView(ViewIds.cbElevator) as CheckBox?)?.let { !it.isChecked } ?: true
                // Same inversion as the panel-name row: the flag flips relative to the box, then
                // the box is set to match.
                findChildView(ViewIds.cbElevator)?.let { findChildView(ViewIds.cbElevator) as CheckBox }.apply {
                    this?.isChecked = showElevator
                }
                updateElevatorRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.cbElevator) as CheckBox?)?.let {
            it?.setOnClickListener {
                showElevator = (findChildView(ViewIds.cbElevator) as CheckBox?)?.let { it.isChecked } ?: true
                updateElevatorRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.llOpenDoorOption) as LinearLayout?)?.let {
            it?.setOnClickListener {
                showOpenDoor = (findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.let { !it.isChecked } ?: true
                (findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.let {
                    it?.isChecked = showOpenDoor
                }
                updateOpenDoorRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.let {
            it?.setOnClickListener {
                showOpenDoor = (findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.let { it.isChecked } ?: true
                updateOpenDoorRow()
                refreshViews()
            }
        }
        (findChildView(ViewIds.btnConfirm) as Button?)?.let {
            it?.setOnClickListener {
                confirmSelection()
            }
        }

        // A LayoutTransition on the preview's root animates the visibility changes made by the
        // update methods below.
        val rlSelectWidgetOptionRootView =
            findChildView(ViewIds.widgetPreview)?.findViewById<LinearLayout?>(R.id.rl_root_view)
        rlSelectWidgetOptionRootView?.let {
            it.layoutTransition = LayoutTransition()
        }
    }

    private fun updatePanelNameRow() {
        // Rows inside the preview are looked up on every call; only the preview container itself
        // goes through the findChildView cache.
        val llPanelName = findChildView(ViewIds.widgetPreview)?.findViewById<LinearLayout>(R.id.ll_panel_name)
        llPanelName?.let {
            it.visibility = if (showPanelName) View.VISIBLE else View.GONE
        }
    }

    private fun updateSeparator() {
        val view =
            findChildView(ViewIds.widgetPreview)?.findViewById<TextView>(R.id.view_horizontal_button_separator)
        view?.let {
            // Shown only when both buttons are shown; for example, open door true with elevator
            // false hides it.
            it.visibility = if (showOpenDoor && showElevator) View.VISIBLE else View.GONE
        }
    }

    private fun updateFooterVisibility() {
        // The whole preview is hidden only when all three flags are false; any single true flag
        // shows it.
        if (!showOpenDoor && !showElevator && !showPanelName) {
            findChildView(ViewIds.widgetPreview)?.visibility = View.GONE
        } else {
            findChildView(ViewIds.widgetPreview)?.visibility = View.VISIBLE
        }
    }

    private fun updateOpenDoorRow() {
        val btOpenDoor = findChildView(ViewIds.widgetPreview)?.findViewById<LinearLayout>(R.id.bt_open_door)
        btOpenDoor?.let {
            it.visibility = if (showOpenDoor) View.VISIBLE else View.GONE
        }
    }

    private fun updateElevatorRow() {
        val btElevator = findChildView(ViewIds.widgetPreview)?.findViewById<LinearLayout>(R.id.bt_elevator)
        btElevator?.let {
            it.visibility = if (showElevator) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("CommitPrefEdits")
    private fun confirmSelection() {
        // The at-least-one check runs only when swipe to open is offered. It blocks only when both
        // boxes are found and unchecked, so a missing box passes through. The panel-name box does
        // not count toward the check.
        if (swipeToOpenEnabled) {
            if ((findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.isChecked == false &&
                (findChildView(ViewIds.cbElevator) as CheckBox?)?.isChecked == false
            ) {
                Toast.makeText(
                    activity,
                    "Chose at least one feature",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }

        // The result is set before saving, so the host receives RESULT_OK with
        // WidgetConfigActivity.resultValue once the activity finishes below.
        activity?.setResult(Activity.RESULT_OK, WidgetConfigActivity.resultValue)
        Logger2.log(
            "SelectWidgetOptions",
            "finish config. widget id: ${WidgetConfigActivity.appWidgetId}"
        )
        // These locals shadow the fields and read the checkboxes directly. A missing box falls
        // back to true for panel name and open door, but to false for elevator.
        val showPanelName = (findChildView(ViewIds.cbPanelName) as CheckBox?)?.let { it.isChecked } ?: true
        val showOpenDoor = (findChildView(ViewIds.cbOpenDoor) as CheckBox?)?.let { it.isChecked } ?: true
        val showElevator = (findChildView(ViewIds.cbElevator) as CheckBox?)?.let { it.isChecked } ?: false

        Logger2.log("SelectWidgetOptions", "finish config. TenantID $tenantId")
        Logger2.log("SelectWidgetOptions", "finish config. AccessPoint $accessPoint")
        Logger2.log("SelectWidgetOptions", "finish config. Show panel name $showPanelName")
        Logger2.log("SelectWidgetOptions", "finish config. Show open door $showOpenDoor")
        Logger2.log("SelectWidgetOptions", "finish config. Show elevator $showElevator")

        val sp = activity?.getSharedPreferences(
            "widget_preferences",
            Context.MODE_PRIVATE
        )
        // Here apply is Kotlin's scope function, not Editor.apply; the writes are saved
        // synchronously by commit() at the end, before bindWidget is called. Keys end with the
        // widget id: id 42 gives widget_panel_id_42_show_elevator and SP_WIDGET_NAME42.
        with(sp?.edit()) {
            this?.apply {
                putString(
                    "widget_tenant_id_" + WidgetConfigActivity.appWidgetId,
                    tenantId
                )
                putString(
                    "widget_access_point_id_" + WidgetConfigActivity.appWidgetId,
                    accessPoint?.id
                )
                putBoolean(
                    "widget_panel_id_" + WidgetConfigActivity.appWidgetId +
                            "_show_panel_name",
                    showPanelName
                )
                putBoolean(
                    "widget_panel_id_" + WidgetConfigActivity.appWidgetId +
                            "_show_open_door",
                    showOpenDoor
                )
                putBoolean(
                    "widget_panel_id_" + WidgetConfigActivity.appWidgetId +
                            "_show_elevator",
                    showElevator
                )
                // A null access point name stores the fixed label instead.
                putString(
                    "SP_WIDGET_NAME" + WidgetConfigActivity.appWidgetId,
                    accessPoint?.name ?: "Access Point Name"
                )
                putBoolean(
                    "SP_ELEVATOR_ENABLED" + WidgetConfigActivity.appWidgetId,
                    elevatorEnabled
                )
                putBoolean(
                    "SP_SWIPE_TO_OPEN_ENABLED" + WidgetConfigActivity.appWidgetId,
                    swipeToOpenEnabled
                )
                commit()
            }
        }

        val appWidgetManager = AppWidgetManager.getInstance(activity)
        // Binding needs both the activity and the preferences; otherwise it is only logged, and
        // the activity still finishes below.
        if (sp != null && activity != null) {
            PanelWidget.bindWidget(activity!!, appWidgetManager, sp, WidgetConfigActivity.appWidgetId, true)
        } else {
            Logger2.log(
                "SelectWidgetOptions",
                "widget doesn't updated. Activity is null ${activity == null}. Sp is null ${sp == null}"
            )
        }

        // The event is logged whether or not binding happened.
        ElnoRelApplication.analytics.logEvent("widget_added", null)

        activity?.finish()
    }

    // Finds a view in the fragment's layout and caches it by id
    fun findChildView(resId: Int): View? {
        // A cache hit returns without searching the hierarchy. Only non-null results are stored,
        // so a missing view is searched for again on each call. Before the view exists, view is
        // null and the lookup returns null.
        if (cachedViews.containsKey(resId)) {
            return cachedViews[resId]
        }

        val findViewById = view?.findViewById<View>(resId)
        if (null != findViewById) {
            cachedViews[resId] = findViewById
        }

        return findViewById
    }

    /**
     * Keyed by resource id; this class never removes entries.
     */
    var cachedViews: MutableMap<Int, View> = mutableMapOf()

    companion object {

    }
}
