/*
 * Supplies fresh CopyOnWriteArrayList instances as raw Lists from two identical factory methods,
 * and reports the calling thread's identifier.
 */
package collections;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListFactory {

   public static final List newList() {
      return new CopyOnWriteArrayList<>();
   }

   public static final List createList() {
      return new CopyOnWriteArrayList<>();
   }

   public static final long currentThreadId() {
      return Thread.currentThread().getId();
   }
}
