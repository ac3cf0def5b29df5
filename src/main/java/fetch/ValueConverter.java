package fetch;

import coil.request.Options;

/**
 * Converts input data into an arbitrary new type.
 * @see fetch.BytesToBufferConverter
 * @see fetch.ResourceIdConverter
 * @see fetch.HttpUrlConverter
 * @see fetch.StringConverter
 */
public interface ValueConverter {
    /**
     * Implementations cast value to their own input type, so any other type throws
     * ClassCastException.
     */
    Object convert(Object value, Options options);
}
