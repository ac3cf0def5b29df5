/*
 * Narrows Callable's call so it throws no checked exception, so callers need no try block.
 */
package reactive;

import java.util.concurrent.Callable;

public interface ValueCallable extends Callable {
    @Override
    Object call();
}
