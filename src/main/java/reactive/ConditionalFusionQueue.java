/*
 * Combines the FusionQueue and Disposable contracts into one type without adding members.
 */
package reactive;

import app.rx.Disposable;

public interface ConditionalFusionQueue extends FusionQueue, Disposable {
}
