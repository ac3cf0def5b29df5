/*
 * Declares three boolean-returning methods taking bytes, text, or a code and reason, plus a nested
 * factory.
 */
package okhttp3;

import okio.ByteString;


public interface k_2 {
   boolean a(ByteString bytes);

   boolean c(String text);

   boolean g(int code, String reason);

   interface a_2 {
      k_2 a(Request request, WebSocketListener listener);
   }
}
