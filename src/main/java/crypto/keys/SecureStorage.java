package crypto.keys;

import async.Callback;

/**
 * Each operation takes a callback and returns an untyped Object result.
 */
public interface SecureStorage {
  Object store(Object value, Callback callback);

  Object load(Object key, Callback callback);

  Object clear(Callback callback);
}
