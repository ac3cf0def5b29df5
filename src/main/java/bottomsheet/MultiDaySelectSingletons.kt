/*
 * Keeps composable lambdas as properties of one object so the same instances are reused.
 * surfaceLambda draws a Surface in the bottom-sheet background colour whose content is
 * daySelectLambda, which shows MultiDaySelectContent with fixed sample days and callbacks that do
 * nothing. emptyLambda draws nothing.
 */
package bottomsheet

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

import com.elnorel.elnorel.model.domain.DayOfTheWeek

import app.theme.ButterflyThemeAccessor

object MultiDaySelectSingletons {

    private val surfaceLambda: @Composable () -> Unit = {
        SurfaceContent()
    }

    @Composable
    private fun SurfaceContent() {
        // daySelectLambda is declared below but is only read when SurfaceContent composes, after
        // the object has set all its properties, so the order of declaration does not matter.
        Surface(
            color = ButterflyThemeAccessor.colors.background.bottomSheet,
            content = daySelectLambda
        )
    }

    private val daySelectLambda: @Composable () -> Unit = {
        DaySelectContent()
    }

    @Composable
    private fun DaySelectContent() {
        // Fixed sample data: Monday, Wednesday and Friday start selected, while Tuesday and
        // Thursday are passed as disabled.
        val defaultSelectedDays =
            listOf(DayOfTheWeek.MONDAY, DayOfTheWeek.WEDNESDAY, DayOfTheWeek.FRIDAY)
        val disabledDays =
            listOf(DayOfTheWeek.TUESDAY, DayOfTheWeek.THURSDAY)

        val enableDaysMessage =
            "A message about selecting days can go here. It can be multiple lines and will wrap as needed."

        MultiDaySelectContent(
            defaultSelectedDays,
            disabledDays,
            onConfirm = ::onDaysChanged,
            onDismissRequest = ::onDismiss,
            title = enableDaysMessage
        )
    }

    private fun onDaysChanged(it: List<DayOfTheWeek>) {
    }

    private fun onDismiss() {
    }

    /**
     * This is the only public member, so other code can use it where a slot must be filled with
     * nothing, such as a sheet drag handle.
     */
    val emptyLambda: @Composable () -> Unit = {
        EmptyContent()
    }

    @Composable
    private fun EmptyContent() {
    }
}
