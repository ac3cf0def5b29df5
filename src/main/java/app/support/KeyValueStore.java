/*
 * String key-value storage with reads that fall back to a default, removal of one key and clearing
 * of all keys.
 */
package app.support;

public interface KeyValueStore {
    void clear();
    void putString(String key, String value);
    String getString(String key, String defaultValue);
    void remove(String key);
}
