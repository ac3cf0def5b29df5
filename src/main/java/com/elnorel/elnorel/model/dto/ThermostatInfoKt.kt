/*
 * Converts the four mode flags into a list of modes. The annotation sets the Java class name for
 * this function to ThermostatInfoKt.
 */
@file:JvmName("ThermostatInfoKt")

package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.ThermostatMode

fun ThermostatInfo.SupportedModes.parseSupportedThermostatModes(): List<ThermostatMode> {
    val supportedModes = mutableListOf<ThermostatMode>()
    // The result keeps the order HEAT, COOL, AUTO, OFF. For example, heat and off true gives
    // [HEAT, OFF], and all flags false gives an empty list.
    if (this.heat) supportedModes.add(ThermostatMode.HEAT)
    if (this.cool) supportedModes.add(ThermostatMode.COOL)
    if (this.auto) supportedModes.add(ThermostatMode.AUTO)
    if (this.off) supportedModes.add(ThermostatMode.OFF)
    return supportedModes
}
