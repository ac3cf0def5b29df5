package app.hometab.shortcuts

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.SmartLockCardBinding
import com.elnorel.elnorel.model.domain.BmxSmartLock

class SmartLockBleViewHolder(private val binding: SmartLockCardBinding, dragDropHelper: ItemTouchHelper) : SmartLockViewHolder(binding, dragDropHelper) {
    /**
     * Calls the base bind first, so the icon and labels set below win over whatever the base bind
     * left showing.
     */
    override fun bindSmartLock(smartLock: BmxSmartLock) {
        super.bindSmartLock(smartLock)
        binding.ivBleIcon.visibility = View.VISIBLE
        binding.labelBleInstructions.visibility = View.GONE
        binding.bleTapToUnlockButton.visibility = View.GONE
        binding.labelBleOtherInstructions.visibility = View.GONE
    }
}
