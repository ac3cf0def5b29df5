/*
 * Produces the WorkScheduler for dependency injection. It reads a context, an event store, a
 * scheduler config and a clock from four providers and passes them through
 * JobSchedulingModule.provideJobScheduler. The result goes through Checks.requireNonNull before it
 * is returned.
 */
package transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;
import inject.factory.Checks;
import dagger.internal.Factory;

import app.transport.persistence.EventStore;

import transport.jobs.WorkScheduler;
import transport.time.Clock;

public final class JobSchedulerFactory implements Factory {
   private final Provider contextProvider;
   private final Provider clockProvider;
   private final Provider configProvider;
   private final Provider uptimeProvider;

   public JobSchedulerFactory(
      Provider contextProvider, Provider clockProvider, Provider configProvider, Provider uptimeProvider
   ) {
      super();
      this.contextProvider = contextProvider;
      this.clockProvider = clockProvider;
      this.configProvider = configProvider;
      this.uptimeProvider = uptimeProvider;
   }

   @Override
   public WorkScheduler get() {
      // The provider named clockProvider is cast to EventStore and uptimeProvider to Clock.
      // Swapping those bindings would fail with a ClassCastException at this call.
      return newJobScheduler(
         (Context)this.contextProvider.get(),
         (EventStore)this.clockProvider.get(),
         (SchedulerConfig)this.configProvider.get(),
         (Clock)this.uptimeProvider.get()
      );
   }

   public static JobSchedulerFactory create(
      Provider contextProvider, Provider clockProvider, Provider configProvider, Provider uptimeProvider
   ) {
      return new JobSchedulerFactory(contextProvider, clockProvider, configProvider, uptimeProvider);
   }

   public static WorkScheduler newJobScheduler(
      Context context, EventStore eventStore, SchedulerConfig schedulerConfig, Clock uptimeClock
   ) {
      // Every call builds a new scheduler through the module, and this class caches no instance.
      return (WorkScheduler)Checks.requireNonNull(
         JobSchedulingModule.provideJobScheduler(context, eventStore, schedulerConfig, uptimeClock)
      );
   }
}
