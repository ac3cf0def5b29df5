package ble.auth

import codec.bytesToInt
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogSubtype

// The Halo V2 event log record's data (this project's own layout, as no file gives one; a lock
// stand-in is to follow it): byte 0 the record's index in the log, byte 1 the subtype (the
// position of its HaloV2EventLogSubtype), bytes 2..5 the time in seconds since 1970
// (little-endian, as the Unite records).

/** The record's time, in milliseconds. */
internal fun HaloV2EventLogEntry.decodeTimestamp(): Long =
    data.copyOfRange(HaloV2EventLogEntry.timestampRange.first, HaloV2EventLogEntry.timestampRange.last + 1)
        .bytesToInt().toUInt().toLong() * 1000

internal fun HaloV2EventLogEntry.decodeIndex(): Int = data[0].toInt() and 0xFF

internal fun HaloV2EventLogEntry.decodeSubtype(): HaloV2EventLogSubtype =
    HaloV2EventLogSubtype.entries[data[1].toInt() and 0xFF]
