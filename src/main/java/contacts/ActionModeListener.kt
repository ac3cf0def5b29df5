/*
 * A RecyclerView adapter over its own list of key chains, with a SparseBooleanArray of selected
 * adapter positions beside it. Binding reads both: the selection sets the row's activated state.
 * Outside simple mode, a tap or long press passes the row's current position to the fragment,
 * which decides what it means; a long press normally toggles the selection here. Every list change
 * calls the matching notify method so the rows redraw.
 */
package contacts

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.VkListItemKeyBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.keys.VkFragment
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.model.dto.WeekDay
import java.text.DateFormat
import java.util.Calendar

/**
 * The key chain list (visitor access rows): taps and long presses go to the [VkFragment] that
 * shows it, which toggles the selection that the delete action mode works on. With
 * [simpleMode] (a key's details) the rows only show the chain.
 */
class ActionModeListener(
    items: List<KeyChain>,
    private val clickListener: VkFragment?,
    private val simpleMode: Boolean = false
) : RecyclerView.Adapter<ActionModeListener.KeyChainViewHolder>() {

    /**
     * A copy, so the adapter can add and remove rows without touching the caller's list.
     */
    private val items: MutableList<KeyChain> = ArrayList(items)
    /**
     * Keyed by adapter position. Unselected positions are absent rather than stored as false, so
     * size() is the count of selected rows.
     */
    private val selectedItems = SparseBooleanArray()

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): KeyChain = items[position]

    /**
     * Matches by id, not by equality; returns -1 when no row has that id.
     */
    fun getPosition(keyChain: KeyChain): Int = items.indexOfFirst { it.id == keyChain.id }

    /**
     * The selection is cleared because its positions would no longer point at the same chains.
     */
    fun setItems(keyChains: List<KeyChain>) {
        items.clear()
        items.addAll(keyChains)
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * The new rows start at the old size; for example, 3 rows plus 2 new ones gives
     * notifyItemRangeInserted(3, 2). The selection is kept.
     */
    fun addItems(keyChains: List<KeyChain>) {
        val start = items.size
        items.addAll(keyChains)
        notifyItemRangeInserted(start, keyChains.size)
    }

    fun addItem(keyChain: KeyChain) {
        items.add(keyChain)
        notifyItemInserted(items.size - 1)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        selectedItems.delete(position)
        notifyItemRemoved(position)
    }

    fun clearItems() {
        items.clear()
        selectedItems.clear()
    }

    /**
     * Toggling deletes the key rather than storing false, which keeps the count right.
     * notifyItemChanged rebinds the row so its activated state follows.
     */
    fun toggleSelection(position: Int) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position)
        } else {
            selectedItems.put(position, true)
        }
        notifyItemChanged(position)
    }

    fun getSelectedItemCount(): Int = selectedItems.size()

    /**
     * Returns the adapter's own array, so changes made through it change the selection here.
     */
    fun getSelectedItems(): SparseBooleanArray = selectedItems

    /** The delete action mode ended: the rows are no longer selected. */
    fun onActionModeDestroyed() {
        // Clears the selection, tells the fragment through clearActionMode, then redraws every row
        // so none stays activated.
        selectedItems.clear()
        clickListener?.clearActionMode()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyChainViewHolder =
        KeyChainViewHolder(VkListItemKeyBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: KeyChainViewHolder, position: Int) {
        holder.bind(items[position], selectedItems.get(position, false))
    }

    inner class KeyChainViewHolder(private val binding: VkListItemKeyBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(keyChain: KeyChain, isSelected: Boolean) {
            val context = binding.root.context
            // Any kind not listed gets the custom duration label; this label also serves as the
            // title when the chain has no name.
            val kindTitle = when (keyChain.kind) {
                "recurring" -> R.string.activity_generate_key_recurring_access
                "onetime" -> R.string.activity_generate_key_one_time_use
                "delivery_pass" -> R.string.delivery_pass
                else -> R.string.activity_generate_key_custom_duration
            }
            binding.tvTitle.text = keyChain.name ?: context.getString(kindTitle)
            binding.tvLine1Title.setText(kindTitle)
            // The offset-adjusted time is preferred; with neither present, format gives null and
            // the line shows no date.
            binding.tvLine1.text = format(keyChain.startAtWithOffset ?: keyChain.startsDate)
            binding.tvLine2Title.setText(R.string.activity_generate_key_expires)
            binding.tvLine2.text = format(keyChain.endsAtWithOffset ?: keyChain.endsDate)
            binding.tvLine3Title.setText(R.string.delivery_pass_activity_code)
            binding.tvLine3.text = keyChain.deliveryPassPin
            // The pin's title, text and icon are shown or hidden together, depending only on
            // whether a pin exists.
            val showPin = if (keyChain.deliveryPassPin != null) View.VISIBLE else View.GONE
            binding.tvLine3Title.visibility = showPin
            binding.tvLine3.visibility = showPin
            binding.ivLine3.visibility = showPin
            // The day group is hidden when weekDays is null or empty. A day view is selected only
            // when weekDays holds that day's value; null weekDays gives false through the == true
            // test.
            binding.groupDaysOfWeek.visibility = if (keyChain.weekDays.isNullOrEmpty()) View.GONE else View.VISIBLE
            listOf(
                binding.tvScheduleMonday to WeekDay.MONDAY, binding.tvScheduleTuesday to WeekDay.TUESDAY,
                binding.tvScheduleWednesday to WeekDay.WEDNESDAY, binding.tvScheduleThursday to WeekDay.THURSDAY,
                binding.tvScheduleFriday to WeekDay.FRIDAY, binding.tvScheduleSaturday to WeekDay.SATURDAY,
                binding.tvScheduleSunday to WeekDay.SUNDAY,
            ).forEach { (dayView, day) -> dayView.isSelected = keyChain.weekDays?.contains(day.value) == true }
            val userCount = keyChain.virtualKeys.size
            // The user count group is hidden when the chain has no virtual keys.
            binding.groupUserCount.visibility = if (userCount > 0) View.VISIBLE else View.GONE
            binding.tvUserCount.text = userCount.toString()
            binding.expiredLayer.visibility = if (keyChain.isExpired) View.VISIBLE else View.GONE
            binding.root.isActivated = isSelected
            // Listeners are cleared explicitly because holders are recycled, and a view bound
            // earlier outside simple mode would otherwise keep them.
            if (simpleMode) {
                binding.root.setOnClickListener(null)
                binding.root.setOnLongClickListener(null)
            } else {
                // The position is read when the click happens, not at bind time, so it stays
                // correct after rows are inserted or removed.
                binding.root.setOnClickListener { clickListener?.onItemClick(bindingAdapterPosition) }
                binding.root.setOnLongClickListener {
                    clickListener?.toggleSelection(bindingAdapterPosition)
                    // Returning true consumes the long press so no click follows it.
                    true
                }
            }
        }

        /**
         * Medium date with short time in the default locale. A null calendar gives null.
         */
        private fun format(calendar: Calendar?): String? =
            calendar?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it.time) }
    }
}
