package com.tallevo.model.devices.locks

import com.tallevo.model.Lock

/**
 * Unity locks, which have no magnetometer.
 */
open class Unity : Lock()
