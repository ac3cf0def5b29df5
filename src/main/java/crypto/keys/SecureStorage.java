package crypto.keys;

import kotlin.coroutines.Continuation;

/**
 * Each operation takes a callback and returns an untyped Object result.
 */
public interface SecureStorage {
  Object store(Object value, Continuation callback);

  Object load(Object key, Continuation callback);

  Object clear(Continuation callback);
}
