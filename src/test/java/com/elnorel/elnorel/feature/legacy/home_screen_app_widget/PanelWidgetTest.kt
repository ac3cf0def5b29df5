package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.Launcher
import com.elnorel.elnorel.R
import com.elnorel.elnorel.SignInTest
import com.elnorel.elnorel.utils.LogOutManager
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The home screen widget, as the launcher joins it: it reads the widget's provider from the manifest, binds a widget and
 * sends it APPWIDGET_UPDATE, starts the configuration activity that the provider names with the widget's id, then the
 * resident taps the widget. The resident signs in first (as SignInTest does, in the same sandbox) and out at the end.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelWidgetTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    /** The phone as SignInTest has it: on Wi-Fi, with the app's process started and its permissions given. */
    @Before
    fun phone() = SignInTest().run { onWifi(); processStarted(); permissionsGiven() }

    /** The resident signs out (the app's log-out), so that the next start of this sandbox is a signed-out one; the app's Koin ends. */
    @After
    fun signOutAndStop() {
        LogOutManager().startLogOutProcess()
        Launcher.idle()
        stopKoin()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun `the launcher adds widgets that the resident sets up on a door and on the lobby's elevator, and their buttons work`() {
        SignInTest.signIn()
        // The launcher finds the app's widget provider and reads its description: the first layout and the configuration screen.
        val provider = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName),
            PackageManager.GET_META_DATA).single().activityInfo
        val description = provider.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)!!
        while (description.name != "appwidget-provider") description.next()
        val android = "http://schemas.android.com/apk/res/android"
        assertEquals(R.layout.widget, description.getAttributeResourceValue(android, "initialLayout", 0))
        val configure = ComponentName(app.packageName, description.getAttributeValue(android, "configure"))
        val manager = AppWidgetManager.getInstance(app)
        val doors = SignInTest.server.backend.doors.map { it.asJsonObject.get("name").asString }

        /** The launcher binds a widget, asks the provider to draw it, and starts its configuration: the resident picks [door] of the unit's doors. */
        fun add(widgetId: Int, door: String): Activity {
            shadowOf(manager).bindAppWidgetId(widgetId, ComponentName(app, provider.name))
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider.name))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
            val config = Launcher.start(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).get()
            repeat(100) { if (!texts(config.window.decorView).containsAll(doors)) Launcher.idle() }
            val list = config.findViewById<RecyclerView>(R.id.recycler_view)!!
            assertEquals(doors, texts(list).filter { it in doors })
            rowOf(list, door)!!.performClick()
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
        val doorWidget = done(7, doorConfig, doors[0])
        // The widget's button opens that door at the backend and says so.
        val button = doorWidget.findViewById<View>(R.id.bt_open_door)!!
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val releases = SignInTest.server.backend.doorReleases
        val opened = app.getString(R.string.panel_widget_door_opened)
        repeat(100) { if (releases.isEmpty || ShadowToast.getTextOfLatestToast() != opened) Launcher.idle() }
        assertEquals(doors[0], releases[0].asJsonObject.getAsJsonObject("accessPoint").get("name").asString)
        assertEquals(opened, ShadowToast.getTextOfLatestToast())
        // An elevator widget: the lobby's door calls its elevator (the building lets residents call it), ticked from the start;
        // the resident leaves its door button out (Robolectric's pending intents keep the intent that the widget then reuses).
        val lobby = SignInTest.server.backend.doors.map { it.asJsonObject }.first { "ELEVATOR_CALL" in it.getAsJsonArray("capabilities").map { c -> c.asString } }
        val elevatorConfig = add(8, lobby.get("name").asString)
        assertEquals(true, elevatorConfig.findViewById<CheckBox>(R.id.cb_elevator)!!.isChecked)
        elevatorConfig.findViewById<CheckBox>(R.id.cb_open_door)!!.performClick()
        val elevator = done(8, elevatorConfig, lobby.get("name").asString).findViewById<View>(R.id.bt_elevator)!!
        assertEquals(View.VISIBLE, elevator.visibility)
        elevator.performClick()
        val calls = SignInTest.server.backend.elevatorCalls
        val called = app.getString(R.string.panel_widget_elevator_unlocked)
        repeat(100) { if (calls.isEmpty || ShadowToast.getTextOfLatestToast() != called) Launcher.idle() }
        assertEquals(lobby.get("id").asString, calls[0].asJsonObject.getAsJsonObject("accessPoint").get("id").asString)
        assertEquals(called, ShadowToast.getTextOfLatestToast())
    }

    /** The row of a list that shows this text. */
    private fun rowOf(view: View, text: String): View? = when {
        view.parent is RecyclerView && text in texts(view) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rowOf(view.getChildAt(it), text) }
        else -> null
    }

    /** The texts that a view shows, its children's in order. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
