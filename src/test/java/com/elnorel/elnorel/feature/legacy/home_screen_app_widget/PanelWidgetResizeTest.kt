package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A widget resized by the launcher lays out its buttons from its own configuration. */
@RunWith(RobolectricTestRunner::class)
class PanelWidgetResizeTest {

    @Test
    fun `a door and elevator widget resized to one row hides its button row after another widget was updated`() {
        val app = RuntimeEnvironment.getApplication()
        val sp = app.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE)
        // Widget 1 opens the lobby door and calls its elevator; widget 2 opens a gate that has no elevator.
        sp.edit().putBoolean("widget_panel_id_1_show_elevator", true).putBoolean("SP_ELEVATOR_ENABLED1", true)
            .putBoolean("SP_SWIPE_TO_OPEN_ENABLED1", true).putBoolean("SP_SWIPE_TO_OPEN_ENABLED2", true).commit()
        val manager = Mockito.mock(AppWidgetManager::class.java)
        PanelWidget.updateWidget(app, manager, sp, 1)
        PanelWidget.updateWidget(app, manager, sp, 2)
        // The launcher makes widget 1 four cells wide and one row high (its size options are in dp).
        val oneRow = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 40)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 40)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 10)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 10)
        }
        Mockito.`when`(manager.getAppWidgetOptions(1)).thenReturn(oneRow)
        PanelWidget().onAppWidgetOptionsChanged(app, manager, 1, oneRow)
        val views = ArgumentCaptor.forClass(RemoteViews::class.java)
        Mockito.verify(manager).partiallyUpdateAppWidget(Mockito.eq(1), views.capture())
        val widget = views.value.apply(app, FrameLayout(app))
        assertEquals(View.GONE, widget.findViewById<View>(R.id.ll_button_container)!!.visibility)
        assertEquals(View.GONE, widget.findViewById<View>(R.id.view_horizontal_button_separator)!!.visibility)
    }
}
