/*
 * Holds composable lambdas for previewing the fan mode sheet. The surface lambda wraps the fan
 * mode lambda in a Surface with the theme's surface color. The fan mode lambda shows the options
 * with AUTO and callbacks that discard their input. Only the empty lambda is public.
 */
package bottomsheet

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.model.domain.ThermostatFanMode

/**
 * Silences the function-naming check for the lowercase composable functions below.
 */
@Suppress("FunctionName")
object ThermostatFanModeSheetLambdas {
    /**
     * Draws nothing.
     */
    val emptyPreviewLambda: @Composable (() -> Unit) = { emptyPreviewContent() }
    private val fanModePreviewLambda: @Composable (() -> Unit) = { fanModePreviewContent() }
    private val surfacePreviewLambda: @Composable (() -> Unit) = { surfacePreviewContent() }

    @Composable
    private fun emptyPreviewContent() {}

    @Composable
    private fun surfacePreviewContent() {
        // Supplies the theme's surface color as the background behind the options.
        Surface(
            color = ButterflyThemeAccessor.instance.colors.surface,
            content = fanModePreviewLambda,
        )
    }

    // Shows the fan mode sheet with AUTO selected and callbacks that do nothing
    @Composable
    private fun fanModePreviewContent() {
        val mode = ThermostatFanMode.AUTO
        val onFanModeChange: (ThermostatFanMode) -> Unit = { ignoreFanModeChange(it) }
        val onAction: () -> Unit = { noOpAction() }
        // Arguments go in order: current mode, change callback, then action callback.
        ThermostatFanModeSheet.fanModeOptionsContent(mode, onFanModeChange, onAction)
    }

    private fun noOpAction() {}

    /**
     * The new mode is dropped, so the preview stays on AUTO.
     */
    private fun ignoreFanModeChange(newMode: ThermostatFanMode) {}
}
