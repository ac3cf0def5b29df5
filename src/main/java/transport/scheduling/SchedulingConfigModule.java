/*
 * Builds the SchedulerConfig by passing the given clock to the library's static SchedulerConfig.f
 * method.
 */
package transport.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import transport.time.Clock;

public abstract class SchedulingConfigModule {
   static SchedulerConfig provideSchedulerConfig(Clock uptimeClock) {
      return SchedulerConfig.f(uptimeClock);
   }
}
