/*
 * A tagged, releasable sync suppression; null subjects means it covers every subject.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.util.Releasable

internal interface SyncSuppression : Releasable {

    val subjects: Set<SyncSubject?>?
    val tag: String
}
