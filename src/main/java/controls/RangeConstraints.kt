package controls

import app.thermostat.automation.ArcMath

/**
 * Keeps a dragged two-ended range valid: [ArcMath]'s arc range (ordered fractions in 0..1, at least
 * two degrees apart over the min..max span), for the ring's Float values.
 */
object RangeConstraints {
    @Suppress("UNCHECKED_CAST")
    fun adjust(low: Float, high: Float, min: Float, max: Float, fillBelow: Boolean): Pair<Double, Double> =
        ArcMath.instance.computeArcRange(
            low.toDouble(),
            high.toDouble(),
            min.toDouble(),
            max.toDouble(),
            fillBelow,
        ) as Pair<Double, Double>
}
