/*
 * Implemented by objects that reload their content when refresh is called.
 */
package app.support;

public interface Refreshable {
    void refresh();
}
