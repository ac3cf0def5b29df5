/*
 * Provides two prebuilt composable lambdas for the camera and microphone permissions screen: one
 * shows the whole screen with click handlers that do nothing, and one draws the "not now" label.
 */
package app.onboarding.permissions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R

public object CameraAndMicPermissionsSingletons {
    // Screen content with no-op click handlers
    public val previewContent: @Composable () -> Unit = {
        CameraAndMicPermissionsScreen(
            onClickAllowPermissions = {},
            onClickNotNow = {}
        )
    }
    /**
     * The RowScope receiver lets this lambda serve as a Material button's content slot.
     */
    public val notNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.not_now),
            color = Color(
                color = 0xFF6600FF
            )
        )
    }
}
