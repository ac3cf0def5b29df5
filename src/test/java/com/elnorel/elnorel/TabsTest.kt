package com.elnorel.elnorel

import android.preference.PreferenceManager
import android.view.View
import app.support.TenantHolder
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.model.domain.BmxTenant
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The home tabs of the resident signed in as in [SignInTest]: the unit selector in their bar, and the tabs once closed.
 * Like [BuildingTabTest], one test in a sandbox of its own (its @Config names the class itself).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.elnorel.elnorel.TabsTest"])
class TabsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = SignInTest.startServer()
    }

    @Before
    fun phone() = SignInTest.phoneReady()

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `the unit selector follows its switch, and closed tabs no longer follow the tenant`() {
        val tabsScreen = SignInTest.signIn()
        val tabs = tabsScreen.get() as TabActivity
        val selector = tabs.findViewById<View>(R.id.ll_unit_info_container)!!
        tabs.setUnitSelectorEnabled(false)
        assertFalse(selector.isEnabled)
        tabs.setUnitSelectorEnabled(true)
        assertTrue(selector.isEnabled)
        // Closed, the tabs no longer store the tenant that the app selects next as their last one.
        tabsScreen.pause().stop().destroy()
        TenantHolder.setTenant(BmxTenant("tenant-after-close", "Ann", "Lee", "Ann Lee", legacyPinCode = null, awayMessage = null,
            notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
            virtualKeyEnabled = true, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false))
        TenantHolder.clearTenant()
        assertNotEquals("tenant-after-close", PreferenceManager.getDefaultSharedPreferences(tabs).getString("last_used_tenant_id", null))
    }
}
