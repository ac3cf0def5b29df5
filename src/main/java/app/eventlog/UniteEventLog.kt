/*
 * Immutable UniteEventLog holding a date, global index, subtype, type and a nullable access code
 * uuid. The data class generates equality, hashing and copy over all five.
 */
package app.eventlog

import analytics.pairs.GlobalIndex
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogType
import eventlog.UniteEventLog
import java.util.Date

internal data class ImmutableUniteEventLog(
  override val date: Date,
  override val index: GlobalIndex,
  override val subType: UniteEventLogSubType,
  override val type: UniteEventLogType,
  override val accessCodeUuid: String?
) : UniteEventLog
