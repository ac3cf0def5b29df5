package access

/** A lock channel that carries the auto lock commands. */
interface AutoLockAccess
