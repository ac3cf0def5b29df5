package fetch;

import coil.request.Options;

/**
 * Converts input data into an arbitrary new type.
 * @see fetch.BytesToBufferConverter
 * @see fetch.ResourceIdConverter
 * @see fetch.HttpUrlConverter
 * @see fetch.StringConverter
 */
public interface ValueConverter<T, V> {
    /**
     * Implementations cast value to their own input type, so any other type throws
     * ClassCastException.
     */
    V convert(T value, Options options);
}
