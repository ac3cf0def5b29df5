package ops

import pelvovio.SyncState

/** One state of the partner SDK's first-time sync (pairing) of a lock. */
class SyncStateUpdate(val state: SyncState)
