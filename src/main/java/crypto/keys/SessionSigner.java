package crypto.keys;

import kotlin.coroutines.Continuation;

/**
 * Takes the payload and a callback. The returned Object must be cast.
 */
public interface SessionSigner {
  Object sign(Object payload, Continuation callback);
}
