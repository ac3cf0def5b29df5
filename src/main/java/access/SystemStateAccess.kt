package access

/** A lock channel whose system state can be read (see operation.SecureDataOperation). */
interface SystemStateAccess
