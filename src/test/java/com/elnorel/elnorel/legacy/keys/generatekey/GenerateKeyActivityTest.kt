/*
 * Drives GenerateKeyActivity the way the key list launches it. A plain Activity calls
 * GenerateKeyActivity.start, and the intent Robolectric records as its next started activity is
 * used to build the generator. Each test initializes Firebase before the screen is created. Koin
 * is stopped after every test, so the next test's application can start it again. The tests cover
 * the starting preset and when the create button is enabled, whether the business preset's days
 * come back on resume, whether a selected unit is needed only when the screen opens, and the
 * one-time key's date picker limit. TenantHolder holds global state, so tests that set it clear it
 * again.
 */
package com.elnorel.elnorel.legacy.keys.generatekey

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.support.TenantHolder
import backend.StandInServer
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.feature.legacy.keys.generatekey.custom.ui.KeyCustom
import com.elnorel.elnorel.utils.DaysOfWeek
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * The new-key job: the key list opens the generator, which starts on the custom preset and lets a
 * key be created only once it has a name with a character other than a space.
 */
@RunWith(RobolectricTestRunner::class)
class GenerateKeyActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    /**
     * Each Robolectric test gets a new application. Stopping the global Koin context here lets
     * that application start Koin again instead of finding one already running.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun theGeneratorStartsOnTheCustomPresetAndCreatesOnlyANamedKey() {
        // as the manifest's FirebaseInitProvider does when the process starts: the screen logs its view
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        // Any started activity works as the caller; Robolectric records the intents it starts
        // instead of launching them.
        val keyList = Robolectric.buildActivity(Activity::class.java).setup().get()
        GenerateKeyActivity.start(keyList, arrayListOf())
        // Building from the recorded intent gives the generator the same extras that start() put
        // on it.
        val activity = Robolectric.buildActivity(GenerateKeyActivity::class.java, shadowOf(keyList).nextStartedActivity)
            .setup().get()
        // Runs the posted work, such as fragment transactions, before the preset fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.new_key_holder) is KeyCustom)

        val name = activity.findViewById<EditText>(R.id.et_key_name)!!
        val create = activity.findViewById<Button>(R.id.bt_create_key)!!
        // Three spaces have no other character, so the button must stay disabled; "front door"
        // then enables it.
        name.setText("   ")
        assertFalse(create.isEnabled)
        name.setText("front door")
        assertTrue(create.isEnabled)
    }

    @Test
    fun theBusinessPresetShowsItsStoredDaysAgainWhenTheGeneratorComesBack() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val keyList = Robolectric.buildActivity(Activity::class.java).setup().get()
        GenerateKeyActivity.start(keyList, arrayListOf())
        // The controller is kept, not just the activity, so the test can pause and resume the same
        // screen later.
        val generator = Robolectric.buildActivity(GenerateKeyActivity::class.java, shadowOf(keyList).nextStartedActivity).setup()
        generator.get().findViewById<View>(R.id.ll_preset_business)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val days = generator.get().findViewById<DaysOfWeek>(R.id.days_of_week)!!
        generator.get().findViewById<View>(R.id.day_of_week_edit)!!.performClick()
        // the week starts on Sunday, so Saturday is the last day; Monday to Friday are stored
        val saturday = days.getChildAt(6)
        // Saved before the touch so the drawable instance can be compared after the resume.
        val unselected = saturday.background
        // A single ACTION_DOWN at (1, 1), inside the cell, is the touch that toggles Saturday on.
        saturday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(days.isSaturdaySelected())

        // back from the background, the stored days are shown again and Saturday looks unselected
        generator.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(days.isSaturdaySelected())
        // The same Drawable instance shows the cell's unselected look was put back, not just its
        // selected flag.
        assertSame(unselected, saturday.background)
    }

    @Test
    fun theGeneratorTakesTheUnitSelectedAfterItFirstOpened() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val keyList = Robolectric.buildActivity(Activity::class.java).setup().get()
        // before any unit is selected there is no unit time zone, and the screen closes
        TenantHolder.clearTenant()
        GenerateKeyActivity.start(keyList, arrayListOf())
        // The first launch, with no tenant, is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(GenerateKeyActivity::class.java, shadowOf(keyList).nextStartedActivity)
            .setup().get().isFinishing)

        TenantHolder.setTenant(BmxTenant("t1", "Ann", "Lee", "Ann Lee", legacyPinCode = null, awayMessage = null,
            notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
            virtualKeyEnabled = true, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false))
        // The same empty key list is sent again, now with a tenant set.
        GenerateKeyActivity.start(keyList, arrayListOf())
        val activity = Robolectric.buildActivity(GenerateKeyActivity::class.java, shadowOf(keyList).nextStartedActivity)
            .setup().get()
        // The tenant is cleared once the screen is built. The screen still does not finish, so the
        // unit is needed only when it opens.
        TenantHolder.clearTenant()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aOneTimeKeyMovedToAnEarlierDayCanBeMovedLaterAgain() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val keyList = Robolectric.buildActivity(Activity::class.java).setup().get()
        TenantHolder.setTenant(BmxTenant("t1", "Ann", "Lee", "Ann Lee", legacyPinCode = null, awayMessage = null,
            notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
            virtualKeyEnabled = true, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false))
        GenerateKeyActivity.start(keyList, arrayListOf())
        val activity = Robolectric.buildActivity(GenerateKeyActivity::class.java, shadowOf(keyList).nextStartedActivity)
            .setup().get()
        // The one-time preset is chosen before its expiry field is looked up.
        activity.findViewById<View>(R.id.ll_preset_one_time)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val expires = activity.findViewById<TextView>(R.id.tv_expires)!!

        // the expiry is moved to tomorrow, then the field is tapped again to move it later
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        // The first tap opens a DatePickerDialog, and the test moves it to tomorrow.
        expires.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.MONTH is zero-based, the same as updateDate expects, so the fields pass
            // straight through.
            updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        expires.performClick()
        // The second tap opens a new dialog, which getLatestDialog now returns.
        val picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        TenantHolder.clearTenant()
        // apply moves tomorrow one more day. If the expiry was set to day N+1, maxDate must lie
        // after day N+2, so the earlier choice did not become the limit.
        assertTrue(picker.maxDate > tomorrow.apply { add(Calendar.DATE, 1) }.timeInMillis)
    }
}
