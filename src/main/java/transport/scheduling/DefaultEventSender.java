/*
 * Sends an event asynchronously. On the given executor it looks up the event's backend by name,
 * lets that backend prepare the schedule, then stores and schedules the event inside the send
 * guard's critical section. The outcome, either success or the exception, is reported only through
 * the callback's complete method and is never thrown to the caller.
 */
package transport.scheduling;

import app.transport.persistence.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import transport.api.TimeOfDay;
import transport.backend.Backend;
import transport.backend.BackendRegistry;
import transport.core.BluenetProtocol;
import transport.core.DayOfWeekSet;
import transport.core.EventTransport;
import transport.jobs.WorkScheduler;
import transport.sync.SendGuard;

public class DefaultEventSender implements EventSender {
   private final Executor executor;
   private final BackendRegistry backends;
   private final WorkScheduler eventStore;
   private final EventStore clock;
   private final SendGuard sendGuard;
   private static final Logger LOG = Logger.getLogger(EventTransport.class.getName());

   public DefaultEventSender(Executor executor, BackendRegistry backends, WorkScheduler eventStore, EventStore clock, SendGuard sendGuard) {
      super();
      this.executor = executor;
      this.backends = backends;
      this.eventStore = eventStore;
      this.clock = clock;
      this.sendGuard = sendGuard;
   }

   @Override
   public void send(final BluenetProtocol event, final DayOfWeekSet schedule, final TimeOfDay callback) {
      Executor target = this.executor;
      Runnable task = new Runnable() {
         @Override
         public void run() {
            try {
               Backend backend = DefaultEventSender.this.backends.get(event.getBackendName());
               // An unknown backend name is logged and reported to the callback as an
               // IllegalArgumentException. In that case nothing is stored or scheduled.
               if (backend == null) {
                  String error = String.format("Transport backend '%s' is not registered", event.getBackendName());
                  DefaultEventSender.LOG.warning(error);
                  callback.complete((Exception)(new IllegalArgumentException(error)));
                  return;
               }

               final DayOfWeekSet encoded = backend.prepare(schedule);
               // The clock field's persist runs before the eventStore field's schedule call. Both
               // run inside runCriticalSection, so neither happens outside the guard.
               DefaultEventSender.this.sendGuard.runCriticalSection(() -> {
                  clock.persist(event, encoded);
                  eventStore.schedule(event, 1);
                  return null;
               });
               callback.complete((Exception)null);
            } catch (Exception e) {
               DefaultEventSender.LOG.warning("Error scheduling event " + e.getMessage());
               callback.complete(e);
               return;
            }
         }
      };
      target.execute(task);
   }
}
