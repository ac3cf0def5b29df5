/*
 * A smart lock card that shows the Bluetooth status icon in place of the status text, action
 * button and subtitle, without changing the icon's tint.
 */
package app.hometab.shortcuts

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.SmartLockCardBinding
import com.elnorel.elnorel.model.domain.BmxSmartLock

class SmartLockBleViewHolder(private val binding: SmartLockCardBinding, dragDropHelper: ItemTouchHelper) : SmartLockViewHolder(binding, dragDropHelper) {
    override fun bindSmartLock(smartLock: BmxSmartLock) {
        // Runs after the base binding, so these settings override the subtitle visibility the base
        // chose.
        super.bindSmartLock(smartLock)
        binding.statusImage.visibility = View.VISIBLE
        binding.statusText.visibility = View.GONE
        binding.actionButton.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
    }
}
