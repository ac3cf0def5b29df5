package app.ble.decode;

/**
 * Raw bytes plus their timestamp; the decoders slice this array by range.
 */
public interface RawDataSource extends TimestampSource {
    byte[] getBytes();
}
