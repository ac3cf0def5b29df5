/*
 * Tests an object with matches and gets its Continuation array from getTags.
 */
package app.flow2;

import kotlin.coroutines.Continuation;

public abstract class TagMatcher {
    public abstract boolean matches(Object obj);

    public abstract Continuation[] getTags(Object obj);
}
