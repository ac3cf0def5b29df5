/*
 * Closes a Closeable unless it is null. With no cause, a close failure propagates; with a cause,
 * the failure is passed to AbstractBase.addSuppressed instead of being thrown.
 */
package io2;

import java.io.Closeable;

import analytics.pairs.AbstractBase;

public abstract class Closeables {

   public static final void closeWithSuppression(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable suppressed) {
                  AbstractBase.addSuppressed(cause, suppressed);
               }

            }
         }
      } catch (Throwable undeclared) {
         // Checked exceptions pass through unwrapped and undeclared.
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
