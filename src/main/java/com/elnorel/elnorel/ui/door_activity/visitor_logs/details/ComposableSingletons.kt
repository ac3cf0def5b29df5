/*
 * Holds composable lambdas as object properties so each is built once rather than on every call.
 * One previews PeltaLinDetailsScreen with a fixed sample visitor log, and the other draws a close
 * icon tinted with the theme's primary icon color.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.details

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.domain.model.VisitorApprovalMethod
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import java.util.Date

internal object ComposableSingletons {

    object PeltaLinDetailsScreenKt {

        /**
         * Sample log for previewing PeltaLinDetailsScreen; Date() is read on each composition,
         * so the shown time follows the current clock.
         */
        val peltaLinPreviewLambda: @Composable () -> Unit = {
            PeltaLinDetailsScreen(
                BmxPeltaLin(
                    "",
                    "Lucas Doe",
                    approvalMethod = VisitorApprovalMethod.MOBILE_APP,
                    date = Date(),
                    location = "Front desk"
                )
            )
        }

        /**
         * The null second argument is the content description, so the icon carries no spoken label
         * for accessibility services.
         */
        val closeIconLambda: @Composable () -> Unit = {
            Icon(
                painterResource(R.drawable.ic_close_x_bmx), null,
                tint = AppTheme.colors.icons.primary
            )
        }
    }
}
