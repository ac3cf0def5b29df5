package crypto.keys;

import async.Callback;

/**
 * Takes a callback and returns an untyped Object, so callers must cast.
 */
public interface CertLookup {
  Object lookupCert(Callback callback);
}
