package presetmf

import dq.UnitLockService
import synchronizing.SynchronizingConfiguration
import syncing.GlobalIndexStore

/**
 * The synchronizing service's configuration as the preset builds it: the cloud proxy that takes a
 * lock's settings, state and events, and the store of the synchronized indexes.
 */
class SynchronizingConfigurationImpl(
    val proxier: UnitLockService,
    val store: GlobalIndexStore
) : SynchronizingConfiguration
