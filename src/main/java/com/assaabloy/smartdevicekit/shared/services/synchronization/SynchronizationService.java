package com.assaabloy.smartdevicekit.shared.services.synchronization;

import synchronizing.SynchronizingConfiguration;

import kotlinx.coroutines.CoroutineScope;

public interface SynchronizationService {

    public static abstract class SynchronizationServiceDefaults {
        /**
         * Default-argument bridge: bit 0 of mask set means coroutineScope was omitted and becomes
         * null; a non-null marker marks an unsupported super call.
         */
        public static void start$default(SynchronizationService synchronizationService, CoroutineScope coroutineScope, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start");
            }
            if ((mask & 1) != 0) {
                coroutineScope = null;
            }
            // The static type CoroutineScope selects start(CoroutineScope), not
            // start(SynchronizingConfiguration), even when the value is null.
            synchronizationService.start(coroutineScope);
        }
    }

    void start(SynchronizingConfiguration accountEvent);

    void start(CoroutineScope coroutineScope);

    void stop();
}
