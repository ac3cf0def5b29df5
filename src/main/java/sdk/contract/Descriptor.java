package sdk.contract;

/**
 * Basic contract of a descriptor.
 */
public interface Descriptor {

    /**
     * Returns descriptor key.
     */
    String getKey();

    /**
     * Returns descriptor name.
     */
    String getLabel();

    /**
     * Returns true when descriptor is available.
     */
    boolean isAvailable();

    /**
     * Returns true when descriptor is enabled.
     */
    boolean isEnabled();
}
