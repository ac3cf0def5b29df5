package crypto.keys;

import async.Callback;

/**
 * Returns a plain Object, so callers must cast it to the expected type.
 */
public interface CertFetcher {
  Object fetchCert(Callback callback);
}
