package sdk.contract;

import java.util.UUID;

/**
 * Identified entry.
 */
public interface Identified {

    /**
     * Returns entry id.
     */
    UUID getId();
}
