/*
 * Holds an optional country and an optional subdivision that describe a region.
 */
package app.bmx

data class GeoRegion(val country: String?, val subdivision: String?)
