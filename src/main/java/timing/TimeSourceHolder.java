package timing;

/**
 * Time source delegating to {@link MonoTimeSource}.
 */
public final class TimeSourceHolder {
    public static final TimeSourceHolder INSTANCE = new TimeSourceHolder();

    private TimeSourceHolder() {
    }

    /**
     * Reads the current time mark.
     */
    public long read() {
        // Delegates so that both singletons share one origin and their marks can be mixed.
        return MonoTimeSource.INSTANCE.read();
    }

    @Override
    public String toString() {
        return MonoTimeSource.INSTANCE.toString();
    }


    /**
     * Time mark helpers for {@link MonoTimeSource}.
     */
    public abstract static class TimeUnits implements Comparable {
        /**
         * Identity conversion, because marks are already nanosecond offsets.
         */
        public static long toLongNanos(long t) {
            return t;
        }

        /**
         * Elapsed time since the given time mark.
         */
        public static long elapsedSinceMark(long t) {
            // Uses the same origin as read(), so pass only marks obtained from read().
            return MonoTimeSource.INSTANCE.elapsedSince(t);
        }

    }
}
