/*
 * Narrows the general event log entry to a Unite lock's entry, so its subtype and type are the
 * Unite event log enums, with date, global index and access code.
 */
package eventlog

import analytics.pairs.GlobalIndex
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogType
import eventlog.model.EventLogEntry
import java.util.Date

/** An entry of a Unite lock's event log. */
interface UniteEventLog : EventLogEntry {
    override val date: Date
    override val index: GlobalIndex
    override val subType: UniteEventLogSubType
    override val type: UniteEventLogType
    override val accessCodeUuid: String?
}
