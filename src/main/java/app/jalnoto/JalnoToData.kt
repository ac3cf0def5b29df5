/*
 * Bundles a UniteState, UniteInfo and UniteSetting as a DeviceStateHolder implementation.
 */
package app.jalnoto

import app.lock.device.DeviceStateHolder

data class JalnoToData(
    override val state: UniteState,
    override val info: UniteInfo,
    override val setting: UniteSetting
): DeviceStateHolder
