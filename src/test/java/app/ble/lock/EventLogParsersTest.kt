/*
 * These tests feed raw event log frames through a lock model's handler, and single records through
 * EventLogParser, and check the entries that come out. A frame is a run of records, each one type
 * byte, one length byte and that many value bytes, and a record of type 0x10 ends the log. Unite
 * records give EventLogEntry values. Halo records give entries that can also be turned into an
 * event log with an index, date, type and subtype.
 */
package app.ble.lock

import android.app.Application
import app.lock.toLockHandler
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogSubtype
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogType
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import eventlog.EventType
import eventlog.decode.EventEntry
import eventlog.source.EventLogSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLogParsersTest {

    /**
     * Four bytes, low byte first. For example, 1 becomes 01 00 00 00.
     */
    private fun le(seconds: Int) = byteArrayOf(seconds.toByte(), (seconds shr 8).toByte(), (seconds shr 16).toByte(), (seconds shr 24).toByte())

    @Test
    fun aUniteLogFrameGivesItsEntriesWithTheIndexOffsetInTheirTime() {
        // The first record is type 0x01 with 7 bytes: index C4 09 (2500, low byte first), subtype
        // 0x01 and then the seconds. The second record is type 0x02 with 8 bytes: index 6, subtype
        // 0x51, the seconds and one more byte, 0xAB.
        val frame = byteArrayOf(0x01, 7, 0xC4.toByte(), 0x09, 0x01) + le(1_700_000_000) +
            byteArrayOf(0x02, 8, 6, 0, 0x51) + le(946_684_800) + byteArrayOf(0xAB.toByte()) +
            byteArrayOf(0x10, 0)
        // The Unite handler's events are cast to EventLogEntry to read their fields.
        val events = LockModels.UNITE.toLockHandler(frame).events.map { it as EventLogEntry }

        assertEquals(2, events.size)
        // The first entry comes out 2 s after its stored seconds, while the second entry comes out
        // at exactly its stored seconds in milliseconds.
        assertEquals(1_700_000_002_000, events[0].eventTime)
        assertEquals(2500u, events[0].specialIndex)
        assertEquals(EventType.PassiveEvent, events[0].eventType)
        assertEquals(UniteEventLogSubType.ManuallyLocked, events[0].eventSubtype?.subType)
        assertEquals(946_684_800_000, events[1].eventTime)
        // The byte past the fixed seven becomes the artifacts, written as lowercase hex.
        assertEquals("ab", events[1].artifacts)
        assertEquals(UniteEventLogSubType.ActiveBleLocked, events[1].eventSubtype?.subType)
        assertEquals(6, events[1].eventIndex)
    }

    @Test
    fun aHaloLogFrameEndsAtItsEndMarkerAndGivesTheEventLog() {
        val keypadUnlocked = HaloV2EventLogSubtype.KeypadUnlocked.ordinal.toByte()
        // A Halo record is 6 bytes: a one-byte index, a one-byte subtype and four bytes of
        // seconds. The end marker here has a length of 1, and a second record follows after it.
        val frame = byteArrayOf(0x02, 6, 7, keypadUnlocked) + le(1_700_000_000) +
            byteArrayOf(0x10, 1, 0) +
            byteArrayOf(0x01, 6, 8, 0) + le(1_700_000_000) +
            byteArrayOf(0x10, 0)
        val events = LockModels.HALO_KEYPAD.toLockHandler(frame).events

        // Only the record before the first end marker counts, so the record after it gives
        // nothing.
        assertEquals(1, events.size)
        assertEquals(7, (events[0] as EventEntry).eventIndex)
        val log = (events[0] as EventLogSource).toEventLog()
        assertEquals(7u, log.index)
        // The date is the stored seconds times 1000.
        assertEquals(1_700_000_000_000, log.date.time)
        assertEquals(HaloV2EventLogSubtype.KeypadUnlocked, log.subType)
        assertEquals(HaloV2EventLogType.ActiveLockStatusEvent, log.type)
    }

    @Test
    fun anEmptyLogFrameGivesNoEntries() {
        // An empty frame gives an empty list for both models, not an error.
        assertEquals(0, LockModels.UNITE.toLockHandler(ByteArray(0)).events.size)
        assertEquals(0, LockModels.HALO_KEYPAD.toLockHandler(ByteArray(0)).events.size)
    }

    @Test
    fun anUnknownRecordTypeOrSubtypeIsNoEntry() {
        assertNull(EventLogParser.parseEventLog(tlv8.Tlv8Record(0x09, ByteArray(7))))
        // Six value bytes, one fewer than a type 0x01 record carries in the first test, gives no
        // entry.
        assertNull(EventLogParser.parseEventLog(tlv8.Tlv8Record(0x01, ByteArray(6))))
        // An unknown subtype byte (0x7F) still gives an entry, but with no subtype.
        assertNull(EventLogParser.parseEventLog(tlv8.Tlv8Record(0x01, byteArrayOf(1, 0, 0x7F) + le(1)))?.eventSubtype)
    }
}
