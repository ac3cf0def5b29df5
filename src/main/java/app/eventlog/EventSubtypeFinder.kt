/*
 * Finds the event subtype that matches an event type and a code byte. When none matches, it logs
 * an error and returns null.
 */
package app.eventlog

import codec.toUnsignedInt
import eventlog.EventSubtype
import eventlog.EventType
import logging.Logger2

object EventSubtypeFinder {
  /**
   * The operator get lets callers write EventSubtypeFinder[type, code].
   */
  @JvmStatic
  operator fun get(
    eventType: EventType,
    code: Byte
  ): EventSubtype? {
    val eventSubtype = EventSubtype.all()
      .firstOrNull {
        it.eventType == eventType && it.code == code.toUnsignedInt()
      }
    if (eventSubtype == null) {
      Logger2.forest.error("Cannot find $eventType subtype: ${"%02x".format(code.toUnsignedInt())}")
    }
    return eventSubtype
  }
}
