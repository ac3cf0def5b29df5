/*
 * Pointer input block that returns at once without handling any events.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.ui.input.pointer.PointerInputScope

internal class PointerInputNoOpHandler : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // no-op
    }
}
