package sdk.contract;

/**
 * Describes availability of an entry.
 */
public interface Availability {

    /**
     * Whether the entry is available.
     */
    boolean isAvailable();

    /**
     * Value of the entry.
     */
    String getValue();
}
