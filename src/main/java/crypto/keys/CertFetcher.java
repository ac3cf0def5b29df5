/*
 * Declares one certificate fetch that takes a Kotlin Continuation and returns an Object.
 */
package crypto.keys;

import kotlin.coroutines.Continuation;

public interface CertFetcher {
  Object fetchCert(Continuation callback);
}
