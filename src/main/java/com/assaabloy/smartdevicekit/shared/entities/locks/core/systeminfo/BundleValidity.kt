/*
 * Two-valued flag marking a bundle as valid or invalid.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo

enum class BundleValidity {
    VALID,
    INVALID,
}
