/*
 * A shared zero-length Continuation array for use in place of new empty arrays.
 */
package app.flow2;

import kotlin.coroutines.Continuation;

public abstract class FlowUtils {
    public static final Continuation[] EMPTY_ARRAY = new Continuation[0];
}
