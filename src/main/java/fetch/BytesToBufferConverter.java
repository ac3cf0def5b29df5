/*
 * Wraps a byte array in a ByteBuffer backed by that same array without copying, so a change to
 * either one shows in the other.
 */
package fetch;

import java.nio.ByteBuffer;

import coil.request.Options;

public final class BytesToBufferConverter implements ValueConverter {

    @Override
    public Object convert(Object value, Options options) {
        return toByteBuffer((byte[])value, options);
    }

    public ByteBuffer toByteBuffer(byte[] data, Options options){
        return ByteBuffer.wrap(data);
    }
}
