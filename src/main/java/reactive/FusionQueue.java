/*
 * Extends SimpleQueue with one requestFusion method that takes and returns an int mode.
 */
package reactive;

public interface FusionQueue extends SimpleQueue {
    int requestFusion(int mode);
}
