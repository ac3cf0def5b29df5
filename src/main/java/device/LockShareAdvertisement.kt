package device

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

/**
 * A lock's BLE advertisement, as scanning reads it: the model that it advertises.
 */
interface LockShareAdvertisement {
    fun lockSpec(): LockSpec
}
