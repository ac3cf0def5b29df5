package app.lock.device

import app.ble.lock.FrameLayout2
import app.jalnoto.JalnoToInfo
import app.jalnoto.UniteState

/**
 * Groups read access to a device's current state, its system information and its settings (the
 * decompiled Java interface's config, state and timeline, as the Unite lock's data reads them).
 */
interface DeviceStateHolder {
    val state: UniteState

    val info: JalnoToInfo

    val setting: FrameLayout2
}
