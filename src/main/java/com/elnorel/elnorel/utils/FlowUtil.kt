/*
 * Emits Unit once every period milliseconds, waiting one full period before the first emission.
 */
package com.elnorel.elnorel.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun tickerFlow(period: Long): Flow<Unit> = flow {
    delay(period)
    while (true) {
        emit(Unit)
        delay(period)
    }
}
