/*
 * Declares a cloneable call with cancel, execute, request and timeout methods, plus a nested
 * single-method factory.
 */
package okhttp3;

import okio.Timeout;


public interface c_2 extends Cloneable {
   void cancel();

   Response execute();

   boolean isCanceled();

   void r(Callback responseCallback);

   Request request();

   Timeout timeout();

   interface a_2 {
      c_2 b(Request request);
   }
}
