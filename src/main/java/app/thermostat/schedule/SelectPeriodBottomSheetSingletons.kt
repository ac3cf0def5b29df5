package app.thermostat.schedule

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.model.domain.ThermostatAutomation

/**
 * Singleton composable lambdas used by SelectPeriodBottomSheet.
 */
object SelectPeriodBottomSheetSingletons {

    /**
     * Composable lambda that draws nothing.
     */
    val emptyContent: @Composable () -> Unit = @Composable { }

    /**
     * Sample period picker wrapped in a themed Surface.
     */
    @Suppress("FunctionName")
    @Composable
    private fun previewContent() {
        // periodPickerLambda is declared further down. This reads it only during composition,
        // after the object has finished initializing, so it is never null here.
        Surface(
            color = ButterflyThemeAccessor.colors.surface,
            content = periodPickerLambda
        )
    }
    /**
     * Held as a property so every use receives the same lambda instance.
     */
    private val previewLambda: @Composable () -> Unit = @Composable { previewContent() }

    /**
     * SelectPeriodBottomSheet filled with sample values and no-op callbacks.
     */
    @Suppress("FunctionName")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun periodPickerContent() {
        // Sample values for the bottom sheet
        val stableSelectedPeriod: ThermostatAutomation.Period =
            ThermostatAutomation.Period.WAKE_UP
        val availablePeriods = listOf(ThermostatAutomation.Period.LEAVE_HOME)

        // No-op callbacks
        val onPeriodClickImpl = ::onPeriodSelected
        val onDismissImpl = ::onDismiss

        // Arguments are positional, in the order selected period, available periods, period click,
        // dismiss.
        SelectPeriodBottomSheet(
            stableSelectedPeriod,
            availablePeriods,
            onPeriodClickImpl,
            onDismissImpl
        )
    }
    private val periodPickerLambda: @Composable () -> Unit = @Composable { periodPickerContent() }

    /**
     * Period selection callback for SelectPeriodBottomSheet.
     */
    @Suppress("UnusedParameter")
    private fun onPeriodSelected(period: ThermostatAutomation.Period) {
        // No-op: sample callback only
    }

    /**
     * Dismiss callback for SelectPeriodBottomSheet.
     */
    private fun onDismiss() {
        // No-op: sample callback only
    }
}
