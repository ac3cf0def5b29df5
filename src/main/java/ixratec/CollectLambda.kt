package ixratec

import ble.discovery.DeviceRepository
import ble.discovery.DiscoveredDeviceTracker
import collectors.TrackerCollector

/**
 * Collects the repository's [DeviceRepository.flow] into a [TrackerCollector] bound to the tracker.
 *
 * @param repository The device repository providing the upstream flow.
 * @param store      Shared tracker state.
 */
internal val collectLambda: suspend (repository: DeviceRepository, store: DiscoveredDeviceTracker) -> Unit
    get() = { repository, store ->
        repository.flow.collect(TrackerCollector(store))
    }
