/*
 * Builds DefaultEventSender instances for dependency injection. get pulls one value from each of
 * five providers and passes them, cast to the constructor's parameter types, to newEventSender.
 * The static create and newEventSender methods let callers build the factory or the sender without
 * an instance.
 */
package transport.scheduling;

import javax.inject.Provider;
import dagger.internal.Factory;

import app.transport.persistence.EventStore;

import java.util.concurrent.Executor;

import transport.backend.BackendRegistry;
import transport.jobs.WorkScheduler;
import transport.sync.SendGuard;

public final class DefaultEventSenderFactory implements Factory {
   private final Provider executorProvider;
   private final Provider backendRegistryProvider;
   private final Provider storageProvider;
   private final Provider clockProvider;
   private final Provider guardProvider;

   public DefaultEventSenderFactory(Provider executorProvider, Provider backendRegistryProvider, Provider storageProvider, Provider clockProvider, Provider guardProvider) {
      super();
      this.executorProvider = executorProvider;
      this.backendRegistryProvider = backendRegistryProvider;
      this.storageProvider = storageProvider;
      this.clockProvider = clockProvider;
      this.guardProvider = guardProvider;
   }

   @Override
   public DefaultEventSender get() {
      // Provider order must match the constructor: the storage provider supplies the WorkScheduler
      // and the clock provider supplies the EventStore. A provider bound to the wrong type fails
      // here with a ClassCastException.
      return newEventSender(
         (Executor)this.executorProvider.get(),
         (BackendRegistry)this.backendRegistryProvider.get(),
         (WorkScheduler)this.storageProvider.get(),
         (EventStore)this.clockProvider.get(),
         (SendGuard)this.guardProvider.get()
      );
   }

   public static DefaultEventSenderFactory create(Provider executorProvider, Provider backendRegistryProvider, Provider storageProvider, Provider clockProvider, Provider guardProvider) {
      return new DefaultEventSenderFactory(executorProvider, backendRegistryProvider, storageProvider, clockProvider, guardProvider);
   }

   /**
    * Calls the constructor directly, with no further checks or work.
    */
   public static DefaultEventSender newEventSender(Executor executor, BackendRegistry backends, WorkScheduler eventStore, EventStore clock, SendGuard sendGuard) {
      return new DefaultEventSender(executor, backends, eventStore, clock, sendGuard);
   }
}
