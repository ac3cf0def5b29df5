package analytics.pairs;

/**
 * The base of the package's entry types, such as {@link AbstractBase}, with the platform helper
 * that they share.
 */
public abstract class BaseEntry {
    /** Records suppressed on cause, as a try-with-resources block does. */
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        if (cause != suppressed) {
            cause.addSuppressed(suppressed);
        }
    }
}
