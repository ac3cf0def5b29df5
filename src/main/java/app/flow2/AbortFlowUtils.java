/*
 * Rethrows the abort exception unless its owner is, by reference, the given owner, so each caller
 * absorbs only its own abort.
 */
package app.flow2;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
    public static final void checkOwnership(AbortFlowException abortFlowException, Object owner) {
        if (abortFlowException.owner != owner) {
            throw abortFlowException;
        }
    }
}
