/*
 * Defines file-level composable lambdas: one shows mode selection with AUTO as current, every
 * ThermostatMode entry and no-op callbacks, one wraps that in a Surface using the theme's
 * bottom-sheet background, and one renders nothing.
 */
package bottomsheet

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme.ThemeAccessor
import com.elnorel.elnorel.model.domain.ThermostatMode

private val sheetContentLambda = @Composable() {
    sheetContent()
}

internal val emptyLambda = @Composable() {
    emptyContent()
}

private val surfaceLambda = @Composable() {
    surfaceContent()
}

@Composable
private fun sheetContent() {
    showModeSelectionContent(
        currentMode = ThermostatMode.AUTO,
        onSelectThermostatMode = {
        },
        onDismissRequest = {
        },
        modes = ThermostatMode.entries
    )
}

@Composable
private fun surfaceContent() {
    Surface(
        color = ThemeAccessor.colors.background.bottomSheet,
        content = sheetContentLambda,
    )
}

@Composable
private fun emptyContent() {
}
