package app.lock7

/** The Halo touchscreen lock, under the name that the lock factory and the resume steps give it. */
typealias PersistedLockState = app.lock.PersistedStateCompositedHaloTouchscreenLock
