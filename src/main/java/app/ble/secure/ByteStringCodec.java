/*
 * Interface exposing a key and a payload as okio ByteString values plus a reset, with one shared
 * Holder instance as HOLDER.
 */
package app.ble.secure;

import okio.ByteString;

public interface ByteStringCodec {
    public static final Holder HOLDER = Holder.INSTANCE;

    ByteString getKey();

    void reset();

    ByteString getPayload();

    public final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
