/*
 * Reports whether an object is currently in its checked state.
 */
package app.support;

public interface Checkable {

    boolean isChecked();
}
