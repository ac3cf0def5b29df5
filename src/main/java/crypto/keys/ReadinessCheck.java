/*
 * Declares one boolean query, isReady, which takes no arguments.
 */
package crypto.keys;

public interface ReadinessCheck {
  boolean isReady();
}
