package crypto.keys;

import async.Callback;

/**
 * Takes the value to check and a callback. Returns an untyped Object.
 */
public interface SessionVerifier {
  Object verify(Object value, Callback callback);
}
