/*
 * Declares one certificate lookup that takes a Kotlin Continuation and returns an Object.
 */
package crypto.keys;

import kotlin.coroutines.Continuation;

public interface CertLookup {
  Object lookupCert(Continuation callback);
}
