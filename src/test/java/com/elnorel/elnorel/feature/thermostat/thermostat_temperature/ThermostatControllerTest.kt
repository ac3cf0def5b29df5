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
        var range by mutableStateOf(70f to 85f)
        val ends = mutableListOf<ThermostatAutoRangeEnd>()
        var density = 1f
        var inset = 0f
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            density = LocalDensity.current.density
            inset = with(LocalDensity.current) { AppTheme.dimens.spacing.circleInset.toPx() }
            ThermostatController(range.first, range.second, 50f, 90f, TemperatureUnit.FAHRENHEIT, { _, _ -> },
                ThermostatAutoRangeEnd.HEAT, { ends += it }, {}, {}, Modifier.size(300.dp))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val ring = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val center = 150 * density
        val radius = (300 * density - 2 * inset) / 2f - 40f
        val top = center - radius
        fun touch(action: Int, x: Float, y: Float) {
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
        for (step in 1..3) touch(MotionEvent.ACTION_MOVE, center + step * 10 * density, top)
        touch(MotionEvent.ACTION_UP, center + 30 * density, top)

        assertEquals(listOf(ThermostatAutoRangeEnd.COOL), ends)
    }
}
