/*
 * Turns a thrown error into a failed Result, mapped through ErrorMapper, and emits it to the given
 * collector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.ErrorMapper
import kotlinx.coroutines.flow.FlowCollector

class UnlockErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<Result<Boolean>>, e: Throwable) {
        collector.emit(Result.failure(ErrorMapper.map(e)))
    }
}
