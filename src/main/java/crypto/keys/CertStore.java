/*
 * Adds no members; it only inherits what SecureStorage declares.
 */
package crypto.keys;

public interface CertStore extends SecureStorage {
}
