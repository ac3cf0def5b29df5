package com.tallevo.model.devices.locks

import com.tallevo.model.Lock

/**
 * Titan locks, whose accelerometer has no offset.
 */
open class Titan : Lock()
