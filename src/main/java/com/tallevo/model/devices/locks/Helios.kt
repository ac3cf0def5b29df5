package com.tallevo.model.devices.locks

import com.tallevo.model.Lock

/**
 * Helios locks, which have no magnetometer.
 */
open class Helios : Lock()
