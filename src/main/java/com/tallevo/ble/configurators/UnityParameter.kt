package com.tallevo.ble.configurators

import com.tallevo.ble2.proto.UnityParameterIndex
import com.tallevo.ble2.proto.UnitySettings

/**
 * A setting of a Unity lock: the index the lock knows it by, and its value.
 */
interface UnityParameter<T : UnitySettings.UnitySettingValue> {
    val parameterIndex: UnityParameterIndex
    var parameterValue: T
}
