package crypto.keys;

import async.Callback;

/**
 * Takes the payload and a callback. The returned Object must be cast.
 */
public interface SessionSigner {
  Object sign(Object payload, Callback callback);
}
