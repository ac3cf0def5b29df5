/*
 * Adds no members; it only inherits what SessionSigner declares.
 */
package crypto.keys;

public interface SessionSignerSource extends SessionSigner {
}
