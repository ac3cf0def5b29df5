package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.R
import com.elnorel.elnorel.SignInTest
import com.elnorel.elnorel.SignInTest.Companion.cardOf
import com.elnorel.elnorel.SignInTest.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The home screen widget's jobs, as the launcher joins the widget to the app: it reads the widget's provider from the
 * manifest (its first layout and configuration screen), binds a widget and sends it APPWIDGET_UPDATE, and starts the
 * configuration screen with the widget's id, where the resident picks one of the unit's doors and the widget's buttons;
 * then the resident taps them. The phone is set up and signed in as in [SignInTest]; a sandbox holds one sign-in, so the
 * jobs share this one test, and the class has a sandbox of its own (it instruments itself, which no other test does).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.elnorel.elnorel.feature.legacy.home_screen_app_widget.PanelWidgetTest"])
class PanelWidgetTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    private val backend get() = SignInTest.server.backend

    @Before
    fun phone() = SignInTest.phoneReady()

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `the launcher adds a door widget and an elevator widget, which open the door and call the elevator`() {
        SignInTest.signIn()
        val app = RuntimeEnvironment.getApplication()
        val provider = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName),
            PackageManager.GET_META_DATA).single().activityInfo
        val description = provider.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)!!
        while (description.name != "appwidget-provider") description.next()
        val android = "http://schemas.android.com/apk/res/android"
        assertEquals(R.layout.widget, description.getAttributeResourceValue(android, "initialLayout", 0))
        val configure = ComponentName(app.packageName, description.getAttributeValue(android, "configure"))
        val manager = AppWidgetManager.getInstance(app)
        val doors = backend.doors.map { it.asJsonObject.get("name").asString }

        /** The launcher adds a widget and starts its configuration, where the resident picks [door] of the unit's doors. */
        fun add(widgetId: Int, door: String): Activity {
            shadowOf(manager).bindAppWidgetId(widgetId, ComponentName(app, provider.name))
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider.name))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
            val config = Launcher.start(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).get()
            repeat(300) { if (!texts(config.window.decorView).containsAll(doors)) Launcher.idle() }
            val list = config.findViewById<RecyclerView>(R.id.recycler_view)!!
            assertEquals(doors, texts(list).filter { it in doors })
            cardOf(list, door)!!.performClick()
            Launcher.idle()
            return config
        }

        /** Done: the screen tells the launcher that the widget is set up, and the widget shows [door]'s name. */
        fun done(widgetId: Int, config: Activity, door: String): View {
            config.findViewById<View>(R.id.btn_finish_setup)!!.performClick()
            Launcher.idle()
            assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
            assertEquals(widgetId, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
            val widget = shadowOf(manager).getViewFor(widgetId)
            assertEquals(door, widget.findViewById<TextView>(R.id.tv_panel_name)!!.text.toString())
            return widget
        }

        // A door widget: with nothing ticked, Done asks for a feature; with the door button and the name, it sets the widget up.
        val doorConfig = add(7, doors[0])
        val openDoor = doorConfig.findViewById<CheckBox>(R.id.cb_open_door)!!
        val panelName = doorConfig.findViewById<CheckBox>(R.id.cb_panel_name)!!
        assertEquals(listOf(true, true), listOf(openDoor.isChecked, panelName.isChecked))
        openDoor.performClick()
        panelName.performClick()
        doorConfig.findViewById<View>(R.id.btn_finish_setup)!!.performClick()
        assertEquals("Chose at least one feature", ShadowToast.getTextOfLatestToast())
        openDoor.performClick()
        panelName.performClick()
        val doorButton = done(7, doorConfig, doors[0]).findViewById<View>(R.id.bt_open_door)!!
        // Its button opens that door at the backend and says so.
        assertEquals(View.VISIBLE, doorButton.visibility)
        val releases = backend.doorReleases.size()
        doorButton.performClick()
        val opened = app.getString(R.string.panel_widget_door_opened)
        repeat(100) { if (backend.doorReleases.size() == releases || ShadowToast.getTextOfLatestToast() != opened) Launcher.idle() }
        assertEquals(doors[0], backend.doorReleases[0].asJsonObject.getAsJsonObject("accessPoint").get("name").asString)
        assertEquals(opened, ShadowToast.getTextOfLatestToast())
        // On a phone of three pixels a dp, the launcher resizes the door widget (its size options are in dp): the widget keeps
        // the label of its door button, as it does where a dp is one pixel.
        RuntimeEnvironment.setQualifiers("+xxhdpi")
        val twoCells = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 150)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 40)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 70)
        }
        manager.updateAppWidgetOptions(7, twoCells)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(ComponentName(app, provider.name))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, twoCells))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider.name))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        Launcher.idle()
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(7).findViewById<View>(R.id.tv_open_door)!!.visibility)
        RuntimeEnvironment.setQualifiers("+mdpi")
        // An elevator widget: the lobby's door calls its elevator (the building lets residents call it), ticked from the start;
        // the resident leaves its door button out (Robolectric's pending intents keep the intent that the widget then reuses).
        val lobby = backend.doors.map { it.asJsonObject }.first { "ELEVATOR_CALL" in it.getAsJsonArray("capabilities").map { c -> c.asString } }
        val elevatorConfig = add(8, lobby.get("name").asString)
        assertEquals(true, elevatorConfig.findViewById<CheckBox>(R.id.cb_elevator)!!.isChecked)
        elevatorConfig.findViewById<CheckBox>(R.id.cb_open_door)!!.performClick()
        val elevatorButton = done(8, elevatorConfig, lobby.get("name").asString).findViewById<View>(R.id.bt_elevator)!!
        assertEquals(View.VISIBLE, elevatorButton.visibility)
        val calls = backend.elevatorCalls.size()
        elevatorButton.performClick()
        val called = app.getString(R.string.panel_widget_elevator_unlocked)
        repeat(100) { if (backend.elevatorCalls.size() == calls || ShadowToast.getTextOfLatestToast() != called) Launcher.idle() }
        assertEquals(lobby.get("id").asString, backend.elevatorCalls.last().asJsonObject.getAsJsonObject("accessPoint").get("id").asString)
        assertEquals(called, ShadowToast.getTextOfLatestToast())
    }
}
