package lock2

/** A lock with its share, under the name that the in-range lock list gives it. */
typealias Lock2ShareHolder = app.lock.device.LockShareHolder
