/*
 * Immutable BLE event log entry holding a date, global index, subtype, type and access code uuid,
 * exposed through the holder interfaces and EventLogEntry.
 */
package app.eventlog

import accesscodes.AccessCodeUuidHolder
import analytics.pairs.GlobalIndex
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogSubtype
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.HaloV2EventLogType
import logentries.DateHolder
import eventlog.model.EventLogEntry
import logentries.IndexHolder
import logtypes.SubTypeHolder
import logtypes.TypeHolder
import java.util.Date

/**
 * As a data class, equality and hashing cover all five properties.
 */
internal data class ImmutableHaloV2BleEventLog(
  override val date: Date,
  override val index: GlobalIndex,
  override val subType: HaloV2EventLogSubtype,
  override val type: HaloV2EventLogType,
  // BLE event logs of this lock carry no access code
  override val accessCodeUuid: String = ""
) : AccessCodeUuidHolder, IndexHolder, DateHolder, SubTypeHolder, TypeHolder, EventLogEntry
