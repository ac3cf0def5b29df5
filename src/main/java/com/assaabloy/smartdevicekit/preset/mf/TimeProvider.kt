/*
 * Supplies a time as a Long; implementers choose its unit and source.
 */
package com.assaabloy.smartdevicekit.preset.mf

interface TimeProvider {
    val time: Long
}
