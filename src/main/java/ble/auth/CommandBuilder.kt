package ble.auth

/** The lock command builder, under the name that the BLE steps and operations give it. */
typealias CommandBuilder = app.ble.lock.CommandBuilder
