package okhttp3;

import timing.CallTimeout;

import callbacks.ResponseCallback;

public interface c_2 extends Cloneable {
   void cancel();

   Response execute();

   boolean isCanceled();

   void r(ResponseCallback responseCallback);

   Request request();

   CallTimeout timeout();

   /**
    * Builds a c_2 for a Request.
    */
   interface a_2 {
      c_2 b(Request request);
   }
}
