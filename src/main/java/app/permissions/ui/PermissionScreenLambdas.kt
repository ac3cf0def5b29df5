/*
 * Holds composable lambdas as fixed object properties, so callers pass the same instance each
 * time: one draws the not-now label inside a button row, and the other shows the location screen.
 */
package app.permissions.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R

object PermissionScreenLambdas {
    val notNowLambda: @Composable RowScope.() -> Unit = { notNowText() }
    val permissionButtonsLambda: @Composable () -> Unit = { permissionButtons() }

    @Composable
    private fun RowScope.notNowText() {
        Text(text = stringResource(id = R.string.not_now), color = Color(0xFF6600FF))
    }

    @Composable
    private fun permissionButtons() {
        // The sample values are fixed, and both callbacks do nothing.
        LocationPermissionScreen(
            distanceFeet = 1000,
            onClickAllowPermissions = {},
            onClickNotNow = {}
        )
    }
}
