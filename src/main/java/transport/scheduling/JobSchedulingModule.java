/*
 * Builds a JobServiceScheduler from the context, event store and scheduler config, creating a new
 * one on every call.
 */
package transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.transport.persistence.EventStore;

import transport.jobs.JobServiceScheduler;
import transport.jobs.WorkScheduler;
import transport.time.Clock;

public abstract class JobSchedulingModule {
   static WorkScheduler provideJobScheduler(
      Context context, EventStore eventStore, SchedulerConfig schedulerConfig, Clock uptimeClock
   ) {
      return new JobServiceScheduler(context, eventStore, schedulerConfig);
   }
}
