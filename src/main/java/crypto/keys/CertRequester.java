/*
 * Adds no members; it only inherits lookupCert from CertLookup.
 */
package crypto.keys;

public interface CertRequester extends CertLookup {
}
