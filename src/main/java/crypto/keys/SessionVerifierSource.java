/*
 * Adds no members; it only inherits what SessionVerifier declares.
 */
package crypto.keys;

public interface SessionVerifierSource extends SessionVerifier {
}
