package sdk.contract;

/**
 * Raw payload.
 */
public interface RawPayload {
    /**
     * The returned array is mutable; callers should not write to it.
     */
    byte[] getBytes();
}
