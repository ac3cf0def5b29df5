/*
 * Default include and exclude timeouts, in seconds, for IZWaveModuleManager.
 */
@file:JvmName("IZWaveModuleManagerKt")

package com.tallevo.wifiProvisioning.models.managers

const val ZWAVE_INCLUSION_TIMEOUT_SECONDS: Int = 30

const val ZWAVE_EXCLUSION_TIMEOUT_SECONDS: Int = 30
