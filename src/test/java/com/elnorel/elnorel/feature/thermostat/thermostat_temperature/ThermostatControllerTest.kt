/*
 * Drives the ThermostatController composable with synthetic touches on a 300 dp ring and checks
 * what its callbacks report. Each test reads the screen density and the theme's circle inset from
 * inside composition. From these it computes the ring's center at 150 dp in pixels, and a touch
 * radius equal to half the inset-reduced width minus 40 px. The inputs sit in Compose state, so
 * reassigning them and idling the main looper recomposes the controller before the next gesture.
 * The tests check that a gesture reads the positions, limits, unit and callbacks of the latest
 * composition.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.model.domain.TemperatureUnit
import designsystem.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThermostatControllerTest {

    @Test
    fun aDragFromAThumbTakesTheEndThatStandsThereNow() {
        // Reassigning this state makes the composition read the new range.
        var range by mutableStateOf(70f to 85f)
        val ends = mutableListOf<ThermostatAutoRangeEnd>()
        var density = 1f
        var inset = 0f
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // density and inset are written during composition and read after the idle, so they
            // hold the last composition's values.
            density = LocalDensity.current.density
            inset = with(LocalDensity.current) { AppTheme.dimens.spacing.circleInset.toPx() }
            ThermostatController(range.first, range.second, 50f, 90f, TemperatureUnit.FAHRENHEIT, { _, _ -> },
                ThermostatAutoRangeEnd.HEAT, { ends += it }, {}, {}, Modifier.size(300.dp))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val ring = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // For example, at density 2 the center lies at 300 px on both axes.
        val center = 150 * density
        // Worked example: at density 1 with a 10 px inset, the radius is (300 - 20) / 2 - 40 = 100
        // px.
        val radius = (300 * density - 2 * inset) / 2f - 40f
        // y grows downward on screen, so subtracting the radius from the center gives the ring's
        // top point.
        val top = center - radius
        fun touch(action: Int, x: Float, y: Float) {
            // downTime equals eventTime for every event. Idling after each event lets pointer
            // input and any recomposition finish before the next event.
            ring.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // a first tap, on the ring's left away from both thumbs, picks no end
        touch(MotionEvent.ACTION_DOWN, center - radius, center)
        touch(MotionEvent.ACTION_UP, center - radius, center)
        // the step buttons lower both ends: the cool end now stands at the ring's top, where the heat end stood
        range = 52f to 70f
        shadowOf(Looper.getMainLooper()).idle()

        // a drag from the ring's top along the ring
        touch(MotionEvent.ACTION_DOWN, center, top)
        // Three moves go 10 dp right at a time along the top, and the release comes 30 dp right of
        // the press.
        for (step in 1..3) touch(MotionEvent.ACTION_MOVE, center + step * 10 * density, top)
        touch(MotionEvent.ACTION_UP, center + 30 * density, top)

        // Exactly one end is reported. It is COOL, the thumb at the top now, not HEAT, which stood
        // there when the first tap was handled.
        assertEquals(listOf(ThermostatAutoRangeEnd.COOL), ends)
    }

    /**
     * Limits and unit sit in one state object, so a single assignment swaps all three in one
     * recomposition.
     */
    private class Limits(val min: Float, val max: Float, val unit: TemperatureUnit)

    /** Drags along the ring of the content's first view from a little left of its top to its top. */
    private fun dragToTheTop(activity: ComponentActivity, density: Float, inset: Float) {
        val ring = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val center = 150 * density
        val radius = (300 * density - 2 * inset) / 2f - 40f
        fun touch(action: Int, angle: Double) {
            // Angles use screen axes with y downward: at 270° the sine is -1, which is the top,
            // and 240° lies 30° to its left along the ring.
            val x = center + radius * Math.cos(Math.toRadians(angle)).toFloat()
            val y = center + radius * Math.sin(Math.toRadians(angle)).toFloat()
            ring.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        touch(MotionEvent.ACTION_DOWN, 240.0)
        for (angle in listOf(250.0, 260.0, 270.0)) touch(MotionEvent.ACTION_MOVE, angle)
        touch(MotionEvent.ACTION_UP, 270.0)
    }

    @Test
    fun aSetpointDragReadsTheLimitsUnitAndCallbackOfTheLatestComposition() {
        var limits by mutableStateOf(Limits(50f, 90f, TemperatureUnit.FAHRENHEIT))
        // sink is state too, so replacing the list gives the next composition a callback that
        // appends to the new list.
        var sink by mutableStateOf(mutableListOf<Float>())
        // first keeps the original list so that the second drag's value can be found there after
        // sink is replaced.
        val first = sink
        var density = 1f
        var inset = 0f
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            density = LocalDensity.current.density
            inset = with(LocalDensity.current) { AppTheme.dimens.spacing.circleInset.toPx() }
            // target is captured at composition time, so each composition's callback appends to
            // the list that sink held then.
            val target = sink
            ThermostatController(20f, limits.min, limits.max, ThermostatControllerMode.HEAT_SET_TO, limits.unit,
                { target += it }, {}, {}, Modifier.size(300.dp))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // This drag happens under the 50..90 °F limits, and its value is not asserted.
        dragToTheTop(activity, density, inset)
        // the thermostat's limits and unit arrive after a first drag
        limits = Limits(10f, 30f, TemperatureUnit.CELSIUS)
        shadowOf(Looper.getMainLooper()).idle()

        // the top of the ring is the middle of 10..30
        dragToTheTop(activity, density, inset)
        // Under 10..30 the top maps to 20, and the value lands in first because sink has not yet
        // been replaced.
        assertEquals(20f, first.last())

        // a new callback alone takes the next drag
        sink = mutableListOf()
        shadowOf(Looper.getMainLooper()).idle()
        dragToTheTop(activity, density, inset)
        // If the drag reached only the old list, sink stays empty, lastOrNull gives null and the
        // assertion fails.
        assertEquals(20f, sink.lastOrNull())
    }

    @Test
    fun aRangeDragReadsTheLimitsAndUnitOfTheLatestComposition() {
        var limits by mutableStateOf(Limits(50f, 90f, TemperatureUnit.FAHRENHEIT))
        val pairs = mutableListOf<Pair<Float, Float>>()
        var density = 1f
        var inset = 0f
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            density = LocalDensity.current.density
            inset = with(LocalDensity.current) { AppTheme.dimens.spacing.circleInset.toPx() }
            ThermostatController(18f, 24f, limits.min, limits.max, limits.unit, { low, high -> pairs += low to high },
                ThermostatAutoRangeEnd.HEAT, {}, {}, {}, Modifier.size(300.dp))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // This first drag uses the initial 50..90 °F limits, and its pair is not checked.
        dragToTheTop(activity, density, inset)
        limits = Limits(10f, 30f, TemperatureUnit.CELSIUS)
        shadowOf(Looper.getMainLooper()).idle()

        // the heat end, at 18 on 10..30, is dragged to the ring's top; the cool end stays at 24
        dragToTheTop(activity, density, inset)
        // Only the low end moves, from 18 to 20. The high end, 24, is passed through unchanged.
        assertEquals(20f to 24f, pairs.last())
    }
}
