package crypto.keys;

import kotlin.coroutines.Continuation;

/**
 * Takes the value to check and a callback. Returns an untyped Object.
 */
public interface SessionVerifier {
  Object verify(Object value, Continuation callback);
}
