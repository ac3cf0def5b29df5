/*
 * Declares the single send operation, which takes an event, a schedule and a completion callback.
 */
package transport.scheduling;

import transport.api.TimeOfDay;
import transport.core.BluenetProtocol;
import transport.core.DayOfWeekSet;

public interface EventSender {
   void send(BluenetProtocol event, DayOfWeekSet schedule, TimeOfDay callback);
}
