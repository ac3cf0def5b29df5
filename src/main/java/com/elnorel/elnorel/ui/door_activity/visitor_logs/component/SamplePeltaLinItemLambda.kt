/*
 * Renders one PeltaLinItem filled with fixed sample data: a Front door entry approved through the
 * mobile app.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.component

import androidx.compose.runtime.Composable
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.domain.model.VisitorApprovalMethod
import java.util.Date

@Composable
fun samplePeltaLinItemLambda() {
    PeltaLinItem(
        BmxPeltaLin(
            id = "",
            placeName = "Front door",
            tenantName = null,
            approvalMethod = VisitorApprovalMethod.MOBILE_APP,
            date = Date()
        )
    )
}
