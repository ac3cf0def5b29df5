/*
 * Each region's lowercase code is the stored value and host prefix.
 */
package com.elnorel.elnorel.feature.auth.core.data

enum class RegionType(val value: String) {
    EUROPE("eu"),
    NORTH_AMERICA("na");
}
