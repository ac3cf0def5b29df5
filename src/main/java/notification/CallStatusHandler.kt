package notification

import com.elnorel.elnorel.model.dto.CallDetails

/** Keeps the incoming-call notifications in step with the statuses that pushes report for a call. */
interface CallStatusHandler {
    fun handleCall(
        itemResolvedListener: ItemResolvedListener?,
        callDetails: CallDetails,
        title: String?,
        message: String?,
        unitId: String?,
    )
}
