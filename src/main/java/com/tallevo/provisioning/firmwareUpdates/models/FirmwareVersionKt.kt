/*
 * Offers parsing a string into a FirmwareVersion as an extension function.
 */
@file:JvmName("FirmwareVersionKt")

package com.tallevo.provisioning.firmwareUpdates.models

fun String.toFirmwareVersion(): FirmwareVersion = FirmwareVersion.parse(this)
