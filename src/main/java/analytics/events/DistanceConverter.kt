package analytics.events

import java.util.Locale

/** Distances that the location screens show: feet as miles with one decimal, and feet in meters. */
object DistanceConverter {
    private const val FEET_PER_MILE = 5280.0
    private const val METERS_PER_FOOT = 0.3048f

    @JvmStatic
    fun toMiles(feet: Number): String = String.format(Locale.US, "%.1f", feet.toDouble() / FEET_PER_MILE)

    @JvmStatic
    fun feetToMeters(feet: Number): Float = feet.toFloat() * METERS_PER_FOOT
}
