/*
 * Kinds of device; the enum declares only LOCK.
 */
package com.assaabloy.smartdevicekit.shared.entities.shares

enum class DeviceType {
    LOCK,
}
