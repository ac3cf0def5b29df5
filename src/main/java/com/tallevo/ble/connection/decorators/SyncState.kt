/*
 * Sync progress states: Idle carries no subject, while Starting and Running each name the subject
 * involved through the shared subject property.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.util.Stringable

internal sealed class SyncState :
    Stringable {
    open val subject: SyncSubject? = null

    object Idle :
        SyncState() {
        override fun toString(): String = "Idle"
    }

    data class Starting(
        override val subject: SyncSubject,
    ) : SyncState()

    data class Running(
        override val subject: SyncSubject,
    ) : SyncState()
}
