package timing;

import kotlin.time.DurationUnit;

/**
 * Monotonic time source based on {@link System#nanoTime()}.
 */
public final class MonoTimeSource {
    public static final MonoTimeSource INSTANCE = new MonoTimeSource();
    /**
     * Captured once when the class loads. Every mark is an offset from it, so marks compare only
     * within the same process.
     */
    private static final long startNanos = System.nanoTime();

    private MonoTimeSource() {
    }

    private final long elapsedNanos() {
        // A difference of nanoTime values stays valid even if the raw counter wraps.
        return System.nanoTime() - startNanos;
    }

    /**
     * Time elapsed since the given time mark.
     */
    public final long elapsedSince(final long timeMark) {
        return TimeConversions.convert(elapsedNanos(), timeMark, DurationUnit.NANOSECONDS);
    }

    /**
     * Reads the current time mark.
     */
    public long read() {
        // A mark is the raw nanosecond offset since the class loaded.
        return TimeSourceHolder.TimeUnits.toLongNanos(elapsedNanos());
    }

    @Override
    public String toString() {
        return "TimeSource(System.nanoTime())";
    }

}
