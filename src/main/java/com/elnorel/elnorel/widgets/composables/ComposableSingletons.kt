/*
 * Holds composable lambdas as object-level vals, so each is created once and the same instance is
 * reused wherever it is passed as content.
 */
package com.elnorel.elnorel.widgets.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import u7.AppTheme

internal object ComposableSingletons {

    /**
     * Groups the lambdas for in-app notification content, reached as
     * ComposableSingletons.BmxInAppNotificationLambdas.
     */
    object BmxInAppNotificationLambdas {
        /**
         * A 16 dp close icon; the theme tint is read each time the lambda composes, not when the
         * val is created.
         */
        val closeIconLambda: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Dismiss",
                modifier = Modifier.size(16.dp),
                tint = AppTheme.colors.neutral.icon
            )
        }
        /**
         * A fixed microphone-and-camera notification: the title is a literal, the message comes
         * from resources, and both callbacks are empty, so taps do nothing.
         */
        val permissionLambda: @Composable () -> Unit = {
            InAppNotification(
                title = "Allow Microphone & Camera",
                message = stringResource(id = R.string.permission_microphone_camera_reason),
                icon = painterResource(id = R.drawable.ic_account_dark),
                visible = true,
                onActionClicked = {},
                onDismiss = {},
            )
        }
    }
}
