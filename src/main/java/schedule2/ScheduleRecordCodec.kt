package schedule2

import accesscode.BleNfcAccessCodeRecord
import accesscode.UniteAccessUserType
import accesscode.UniteAuthHandler
import schedule.AccessType

/**
 * The records of an access code page, as the cloud sends them and the lock stores them. No file
 * gives their layout, so it is this project's own (a lock or cloud stand-in follows it). A record:
 * - byte 0: bit 7 the code is enabled, bit 6 an NFC/RFID credential follows, bits 0-5 the user
 *   type's code;
 * - bytes 1-4: the access code id, unsigned, big-endian;
 * - byte 5: the schedule's access type value, then the schedule as [ScheduleSerializer] writes it
 *   (nothing for the unlimited types, 4 bytes for a weekly one, 7 for a date range);
 * - with a credential: its length in one byte, then its bytes.
 * Decoding stops at the first record that does not parse; the records before it are returned.
 */
internal object ScheduleRecordCodec {
    private val accessTypes = listOf(
        AccessType.AnyTimeType, AccessType.WeeklyRecurringType, AccessType.DateRangeType,
        AccessType.DateRangeAltType, AccessType.DateRangeOtherType
    )

    private fun scheduleSize(type: AccessType): Int = when (type) {
        AccessType.AnyTimeType, AccessType.DateRangeOtherType -> 0
        AccessType.WeeklyRecurringType -> 4
        AccessType.DateRangeType, AccessType.DateRangeAltType -> 7
    }

    fun decode(bytes: ByteArray): List<BleNfcAccessCodeRecord> {
        val records = ArrayList<BleNfcAccessCodeRecord>()
        var at = 0
        while (at + 6 <= bytes.size) {
            val flags = bytes[at].toInt() and 0xff
            val id = (0 until 4).fold(0L) { value, i -> (value shl 8) or (bytes[at + 1 + i].toLong() and 0xff) }
            val type = accessTypes.firstOrNull { it.value == (bytes[at + 5].toInt() and 0xff) } ?: break
            var end = at + 6 + scheduleSize(type)
            if (end > bytes.size) break
            val schedule = ScheduleSerializer.deserializeSchedule(type, bytes.copyOfRange(at + 6, end)) ?: break
            var credential: UniteAuthHandler? = null
            if (flags and 0x40 != 0) {
                if (end >= bytes.size) break
                val length = bytes[end].toInt() and 0xff
                if (end + 1 + length > bytes.size) break
                credential = UniteAuthHandler(bytes.copyOfRange(end + 1, end + 1 + length))
                end += 1 + length
            }
            records += BleNfcAccessCodeRecord(
                enabled = flags and 0x80 != 0,
                schedule = schedule,
                accessCodeId = id,
                nfcRfidCredential = credential,
                userType = UniteAccessUserType(flags and 0x3f)
            )
            at = end
        }
        return records
    }

    fun encode(records: List<BleNfcAccessCodeRecord>): ByteArray = records.fold(ByteArray(0)) { bytes, record ->
        val credential = record.nfcRfidCredential?.credential
        val flags = (if (record.enabled) 0x80 else 0) or (if (credential != null) 0x40 else 0) or (record.userType.code and 0x3f)
        val id = ByteArray(4) { i -> (record.accessCodeId shr (8 * (3 - i))).toByte() }
        bytes + flags.toByte() + id + record.schedule.type.value.toByte() +
            ScheduleSerializer.serializeSchedule(record.schedule) +
            (credential?.let { byteArrayOf(it.size.toByte()) + it } ?: ByteArray(0))
    }
}
