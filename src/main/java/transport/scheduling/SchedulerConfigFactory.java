/*
 * Supplies the SchedulerConfig for dependency injection by reading a Clock from its single
 * provider and handing it to SchedulingConfigModule.
 */
package transport.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;
import inject.factory.Checks;
import dagger.internal.Factory;

import transport.time.Clock;

public final class SchedulerConfigFactory implements Factory {
   private final Provider configProvider;

   public SchedulerConfigFactory(Provider configProvider) {
      super();
      this.configProvider = configProvider;
   }

   @Override
   public SchedulerConfig get() {
      // The provider's value is cast to Clock. The module's result goes through
      // Checks.requireNonNull before it is returned.
      return provideSchedulerConfig((Clock)this.configProvider.get());
   }

   public static SchedulerConfigFactory create(Provider configProvider) {
      return new SchedulerConfigFactory(configProvider);
   }

   public static SchedulerConfig provideSchedulerConfig(Clock config) {
      return (SchedulerConfig)Checks.requireNonNull(SchedulingConfigModule.provideSchedulerConfig(config));
   }
}
