/*
 * Resolves an integer resource id to its string text.
 */
package app.support;

public interface ResourceStrings {
    String getString(int resId);
}
