/*
 * A smart lock card that shows only the Bluetooth status icon and tints it from live connection
 * updates. bindSmartLock runs the base binding first, then hides the text, action button and
 * subtitle. applyBleState can be called at any time after that to recolour the icon.
 */
package app.hometab.shortcuts

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.SmartLockCardBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxSmartLock
import yale.ble.BluetoothResult

class SmartLockBleColorViewHolder(private val binding: SmartLockCardBinding, dragDropHelper: ItemTouchHelper) : SmartLockViewHolder(binding, dragDropHelper) {
    private val context = binding.swipeView.context

    override fun bindSmartLock(smartLock: BmxSmartLock) {
        super.bindSmartLock(smartLock)
        binding.statusImage.visibility = View.VISIBLE
        binding.statusText.visibility = View.GONE
        binding.actionButton.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
    }

    fun applyBleState(state: BluetoothResult.BluetoothStateUpdate) {
        // Blue while the lock reports a BLE connection, grey otherwise. The colour is resolved
        // against the swipe view's context.
        super.setBleIconColor(if (state.yaleLockBleStatus.isBleConnected) {
            ContextCompat.getColor(context, R.color.blue)
        } else {
            ContextCompat.getColor(context, R.color.med_grey_4)
        })
    }
}
