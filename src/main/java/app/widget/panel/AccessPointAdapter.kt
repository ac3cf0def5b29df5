/*
 * Binds a list of BmxAccessPoint entries into PanelViewHolder rows that show the point's name,
 * door and elevator icons, and a subtitle built from the matching labels. onCreateViewHolder
 * inflates the shared list item layout. onBindViewHolder casts the holder and hands it to
 * bindItem, which works out the flags, sets the icons and text, and wires a click that passes the
 * point to SelectPanelFragment.navigateToWidgetOptions. Every entry in accessPoints must be a
 * BmxAccessPoint and every holder a PanelViewHolder, because both are cast without a check.
 */
package app.widget.panel

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SimpleListItemBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.SelectPanelFragment
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.fullstory.FS

/**
 * panelFragment receives the tapped point, and activity supplies every label string.
 */
class AccessPointAdapter(
    private val accessPoints: List<Any?>,
    private val activity: Activity?,
    private val title: String?,
    private val panelFragment: SelectPanelFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun getItemCount(): Int {
        return accessPoints.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as PanelViewHolder, position)
    }

    fun bindItem(viewHolder: PanelViewHolder, position: Int) {
        val accessPoint = accessPoints.get(position) as BmxAccessPoint
        viewHolder.titleView.setText(accessPoint.name)

        // Elevator support needs both flags, so a point with hasElevatorEnabled but not
        // hasElevatorCall counts as having no elevator.
        val isEnvoy = accessPoint.hasElevatorCall
        val hasElevator = isEnvoy && (accessPoint.hasElevatorEnabled)
        val doorOpen: Boolean = accessPoint.hasSwipeToOpen
        // Everything below, including the click listener, runs only when the row's view has a
        // context.
        if (viewHolder.root.context != null) {
            // A row without an elevator is disabled and given the cannot-add text, but if doorOpen
            // is true the prefix branch further down re-enables it and replaces this subtitle.
            if (!hasElevator) {
                viewHolder.root.isEnabled = false
                viewHolder.subtitleView.setText(activity?.getString(R.string.select_panel_fragment_cant_add_panel))
            } else {
                viewHolder.root.isEnabled = true
            }
            // prefixes collects labels in display order, door before elevator, and menuDescription
            // starts with the panel prefix, which is empty text when activity is null.
            val menuDescription = StringBuilder()
            val prefixes = ArrayList<String?>()
            val tintColor = ContextCompat.getColor(
                viewHolder.root.context,
                R.color.blue_tint
            )
            menuDescription.append(activity?.getString(R.string.select_panel_fragment_widget_panel_prefix) ?: "")

            // add the door prefix
            if (doorOpen) {
                // Both branches set visibility because holders are reused, so a row recycled from
                // a door point would otherwise keep its icon.
                viewHolder.doorIcon.setVisibility(View.VISIBLE)
                FS.Resources_setImageResource(
                    viewHolder.doorIcon,
                    R.drawable.ic_widget_open
                )
                viewHolder.doorIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                prefixes.add(activity?.getString(R.string.select_unit_fragment_open_door))
            } else {
                viewHolder.doorIcon.setVisibility(View.GONE)
            }


            // add the elevator prefix after this
            if (hasElevator) {
                viewHolder.elevatorIcon.setVisibility(View.VISIBLE)
                FS.Resources_setImageResource(
                    viewHolder.elevatorIcon,
                    R.drawable.ic_widget_elevator
                )
                viewHolder.elevatorIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                prefixes.add(activity?.getString(R.string.select_unit_fragment_elevator))
            } else {
                viewHolder.elevatorIcon.setVisibility(View.GONE)
            }


            // decide what to do depending on if the menu prefix is empty
            if (prefixes.isEmpty()) {
                // Keeps the cannot-add message set above.
                viewHolder.root.isEnabled = false
            } else {
                viewHolder.root.isEnabled = true
                // Separators go only between labels: with both flags true the subtitle reads panel
                // prefix + open door + separator + elevator, and with one label it has no
                // separator.
                for (index in prefixes.indices) {
                    menuDescription.append(prefixes.get(index))
                    if (index + 1 < prefixes.size) {
                        menuDescription.append(activity?.getString(R.string.select_unit_fragment_separator))
                    }
                }
                viewHolder.subtitleView.setText(menuDescription.toString())
            }
            // The listener is set on every bind, so a recycled row always selects the point it
            // currently shows.
            viewHolder.root.setOnClickListener { view -> this.selectPoint(accessPoint, view) }
        }
    }

    private fun selectPoint(point: BmxAccessPoint, view: View?) {
        this.panelFragment.navigateToWidgetOptions(point)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PanelViewHolder {
        val binding = SimpleListItemBinding
            .inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return PanelViewHolder(binding)
    }
}
