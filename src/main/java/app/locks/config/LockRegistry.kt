/*
 * Holds a lock configuration, a mutable list of deferred no-argument actions and a fixed list of
 * four lock models, all three private.
 */
package app.locks.config

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import syncing.SynchronizationConfiguration as LockConfiguration

class LockRegistry(
    private val configuration: LockConfiguration
) {
    private val pending: MutableList<() -> Unit> = mutableListOf()

    private val supported: List<LockModels> = listOf(LockModels.AURA, LockModels.HALO_KEYPAD, LockModels.HALO_TOUCHSCREEN, LockModels.HALO_FINGERPRINT)

}
