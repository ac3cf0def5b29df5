package files;

/**
 * Stand-in for the Telmerex mobile SDK's file entry (an internal class of its core, not in the first
 * commit): the entry that the key/value stores (storage.KeyValueStore) number by type.
 */
public class Callback2 {
}
