package com.assaabloy.smartdevicekit.shared.services.synchronization;

import account.AccountEvent;

import kotlinx.coroutines.m0_2;

public interface SynchronizationService {

    public static abstract class SynchronizationServiceDefaults {
        /**
         * Default-argument bridge: bit 0 of i set means coroutineScope was omitted and becomes
         * null; a non-null obj marks an unsupported super call.
         */
        public static void start$default(SynchronizationService synchronizationService, m0_2 coroutineScope, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start");
            }
            if ((i & 1) != 0) {
                coroutineScope = null;
            }
            // The static type m0_2 selects start(m0_2), not start(AccountEvent), even when the
            // value is null.
            synchronizationService.start(coroutineScope);
        }
    }

    void start(AccountEvent accountEvent);

    void start(m0_2 coroutineScope);

    void stop();
}
