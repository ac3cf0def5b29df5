/*
 * Sealed base type whose subclasses each carry an unsigned general count.
 */
package app.notification

sealed class NotificationCounters(open val general: UInt)
