/*
 * Lists units, one row per entry in units, titled with the building name of the tenant at the same
 * position and subtitled with the unit label, the open-door label and, when the building has
 * ElevatorEnabled, the elevator label. setTenants must have supplied a tenant for each position
 * before rows are bound, because bindItem reads tenants by the same index and forces the tenant
 * non-null. Tapping a row looks up the unit's id and replaces the contents of fragment_container
 * with a SelectPanelFragment carrying that id. When activity is null the tap does nothing.
 */
package app.widget.panel

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SimpleListItemBinding
import app.support.Logger2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.SelectPanelFragment
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxUnit
import com.fullstory.FS

class UnitsAdapter(
    private val units: List<*>?,
    private val activity: FragmentActivity?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Starts empty, is filled by setTenants, and is read by position in bindItem.
     */
    private var tenants: List<*> =
        emptyList<BmxTenant>()


    override fun getItemCount(): Int {
        // A null units list shows no rows, so bindItem is never reached in that case.
        return units?.size ?: 0
    }

    /**
     * Only the list is replaced, so rows already on screen pick up the new tenants when they are
     * next bound.
     */
    fun setTenants(tenants: List<*>) {
        this.tenants = tenants
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as PanelViewHolder, position)
    }

    fun bindItem(viewHolder: PanelViewHolder, position: Int) {
        // Tenants and units are paired by index, so the two lists must be in the same order.
        val tenant = tenants.get(position) as BmxTenant?
        val building = tenant!!.building
        val bmxUnit = units?.get(position) as BmxUnit?

        val unitName = bmxUnit?.label
        // A building without a name gives an empty title.
        val buildingName = building?.name ?: ""

        viewHolder.titleView.setText(buildingName)
        // The door slot is always hidden here, while the open-door icon is drawn in elevatorIcon
        // and the elevator icon in extraIcon.
        viewHolder.doorIcon.setVisibility(View.GONE)

        // With a unit label of 4B this reads unit text + " 4B, " + panel prefix, and the open-door
        // label is appended directly after it with no separator.
        val unitElevatorString: String =
            activity?.getString(R.string.unit) + " " + unitName + ", " + activity?.getString(
                R.string.select_panel_fragment_widget_panel_prefix
            )

        val menuDescription = StringBuilder()
        menuDescription.append(unitElevatorString)
        if (viewHolder.root != null) {
            viewHolder.elevatorIcon.setVisibility(View.VISIBLE)
            FS.Resources_setImageResource(
                viewHolder.elevatorIcon,
                R.drawable.ic_widget_open
            )
            viewHolder.elevatorIcon.setColorFilter(
                ContextCompat.getColor(viewHolder.root.context, R.color.blue_tint),
                PorterDuff.Mode.SRC_IN
            )
            menuDescription.append(activity?.getString(R.string.select_unit_fragment_open_door))

            // add the elevator prefix after this
            if ((building != null) && building.hasCapability(BmxBuildingCapability.ElevatorEnabled)) {
                menuDescription.append(activity?.getString(R.string.select_unit_fragment_separator))
            }
            if ((building != null) && building.hasCapability(BmxBuildingCapability.ElevatorEnabled)) {
                viewHolder.extraIcon.setVisibility(View.VISIBLE)
                FS.Resources_setImageResource(
                    viewHolder.extraIcon,
                    R.drawable.ic_widget_elevator
                )
                viewHolder.extraIcon.setColorFilter(
                    ContextCompat.getColor(viewHolder.root.context, R.color.blue_tint),
                    PorterDuff.Mode.SRC_IN
                )
                menuDescription.append(activity?.getString(R.string.select_unit_fragment_elevator))
            } else {
                // INVISIBLE rather than GONE keeps the third icon's space in the row layout.
                viewHolder.extraIcon.setVisibility(View.INVISIBLE)
            }


            // decide what to do depending on if the menu prefix is empty
            val prefixString = menuDescription.toString()
            // Every occurrence of the leading unit text is removed, so the select-unit text is
            // added only when the labels appended after it all came out empty.
            if (prefixString.replace(unitElevatorString, "").isEmpty()) {
                menuDescription.append(activity?.getString(R.string.select_unit_fragment_select_unit))
            }
            viewHolder.subtitleView.setText(menuDescription)
            // The click captures the bound position, not the unit, so onUnitClick reads units
            // again at tap time.
            viewHolder.root.setOnClickListener { view -> this.onUnitClick(position, view) }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PanelViewHolder {
        val binding = SimpleListItemBinding
            .inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return PanelViewHolder(binding)
    }

    /**
     * A null unit or a null id logs an error and leaves the screen unchanged.
     */
    private fun onUnitClick(position: Int, view: View) {
        if (activity != null) {
            val bmxUnit: BmxUnit? = units?.get(position) as BmxUnit?
            if (bmxUnit != null) {
                val unitId = bmxUnit.id
                if (unitId != null) {
                    val fragment = createFragment(unitId)
                    showFragment(
                        activity!!,
                        fragment,
                        "SelectPanelFragment"
                    )
                } else {
                    Logger2.error(TAG, "onBindViewHolder selectedUnitId is null")
                }
            } else {
                Logger2.error(TAG, "onBindViewHolder unitId is null")
            }
        }
    }

    /**
     * The transaction replaces the fragment_container content under the given tag, commit
     * schedules it rather than running it at once, and nothing is added to the back stack.
     */
    private fun showFragment(playFragmentActivity: FragmentActivity, fragment: Fragment, tag: String) {
        val beginTransaction: FragmentTransaction =
            playFragmentActivity.getSupportFragmentManager().beginTransaction()
        // Replaces whatever fragment is in fragment_container, tagged with tag.
        beginTransaction.replace(R.id.fragment_container, fragment, tag)
        beginTransaction.commit()
    }

    /**
     * The unit id travels in the new fragment's arguments under the key chosen_bmx_unit.
     */
    private fun createFragment(selectedUnitId: String): SelectPanelFragment {
        val fragment = SelectPanelFragment()
        val bundle = Bundle()
        bundle.putString("chosen_bmx_unit", selectedUnitId)
        fragment.setArguments(bundle)
        return fragment
    }

    companion object {
        private const val TAG = "UnitsAdapter"
    }
}
