/*
 * Turns two ratios into an ordered min/max pair within 0..1. When the visible span is usable, it
 * also widens the pair to a minimum width of 2 divided by that span. computeArcRange checks the
 * span and derives that width, and computeClampedRange does the clamping, ordering and widening,
 * growing upward or downward as fillBelow selects.
 */
package app.thermostat.automation;

import analytics.pairs.PairKt;

import kotlin.Pair;

import kotlin.ranges.RangesKt;

/**
 * Clamp helpers for arc segment normalization.
 */
public final class ArcMath {

    public static final ArcMath instance = new ArcMath();

    private ArcMath() {
    }

    public final Pair computeArcRange(double ratioA, double ratioB, double startVisible, double endVisible, boolean fillBelow) {
        double visibleSpan = endVisible - startVisible;
        // non-finite or empty spans fall back to a plain ordered pair
        if (!(Math.abs(visibleSpan) <= Double.MAX_VALUE) || visibleSpan <= 0.0) {
            double clampedA = RangesKt.coerceIn(ratioA, 0.0, 1.0);
            double clampedB = RangesKt.coerceIn(ratioB, 0.0, 1.0);
            return clampedA <= clampedB ? PairKt.pair(clampedA, clampedB) : PairKt.pair(clampedB, clampedA);
        }

        // Expresses 2 units of the visible span as a ratio; e.g. a span from 10 to 30 gives 2/20 =
        // 0.1, while any span below 2 clamps the width to 1, the whole range.
        double minWidth = RangesKt.coerceIn(2.0 / visibleSpan, 0.0, 1.0);
        return computeClampedRange(ratioA, ratioB, minWidth, fillBelow);
    }

    private final Pair computeClampedRange(double ratioA, double ratioB, double minWidth, boolean fillBelow) {
        double clampedMin = RangesKt.coerceIn(minWidth, 0.0, 1.0);
        // A width of zero or less needs no widening, so only the ordered, clamped pair is
        // returned.
        if (clampedMin <= 0.0) {
            double clampedA = RangesKt.coerceIn(ratioA, 0.0, 1.0);
            double clampedB = RangesKt.coerceIn(ratioB, 0.0, 1.0);
            return clampedA <= clampedB ? PairKt.pair(clampedA, clampedB) : PairKt.pair(clampedB, clampedA);
        }

        double leading = RangesKt.coerceIn(ratioA, 0.0, 1.0);
        double trailing = RangesKt.coerceIn(ratioB, 0.0, 1.0);
        double minValue;
        double maxValue;
        if (leading > trailing) {
            minValue = trailing;
            maxValue = leading;
        } else {
            minValue = leading;
            maxValue = trailing;
        }

        // Widening happens only when the pair is narrower than the minimum width.
        if (maxValue - minValue < clampedMin) {
            if (fillBelow) {
                // Grows upward from min; if that reaches 1, min is pulled down so the full width
                // still fits; e.g. 0.95 and 0.97 with width 0.1 give max 1.0, then min 0.9.
                maxValue = RangesKt.coerceIn(minValue + clampedMin, 0.0, 1.0);
                if (maxValue >= 1.0) {
                    minValue = RangesKt.coerceIn(1.0 - clampedMin, 0.0, 1.0);
                }
            } else {
                // Grows downward from max; if that reaches 0, max becomes the width itself; e.g.
                // 0.02 and 0.03 with width 0.1 give min 0, then max 0.1.
                minValue = RangesKt.coerceIn(maxValue - clampedMin, 0.0, 1.0);
                if (minValue <= 0.0) {
                    maxValue = RangesKt.coerceIn(clampedMin, 0.0, 1.0);
                }
            }
        }

        return PairKt.pair(
                RangesKt.coerceIn(minValue, 0.0, 1.0),
                RangesKt.coerceIn(maxValue, 0.0, 1.0)
        );
    }
}
