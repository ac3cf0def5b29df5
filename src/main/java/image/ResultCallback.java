/*
 * Declares one operation that takes a string and a one-argument result function.
 */
package image;

import kotlin.jvm.functions.Function1;

public interface ResultCallback {
   void present(String value, Function1 onResult);
}
