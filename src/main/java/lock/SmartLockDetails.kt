package lock

/**
 * The details that a smart lock integration keeps of one lock (its ids and access token).
 */
interface SmartLockDetails
