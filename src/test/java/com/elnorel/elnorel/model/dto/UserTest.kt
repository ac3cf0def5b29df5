/*
 * Stores a user JSON document under the default preferences key "user" and reads it back with
 * User.getUser. The check is that snake_case attribute names fill the properties, including those
 * of the nested avatar model. Koin is stopped after the test so the next application can start it.
 */
package com.elnorel.elnorel.model.dto

import android.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The signed-in user that the app keeps, read through the app's Moshi under the models' wire names. */
@RunWith(RobolectricTestRunner::class)
class UserTest {

    @After
    fun stopApp() = stopKoin()

    @Test
    fun `the stored user is read with its attributes' wire names, also inside an attribute's own model`() {
        // The default-preferences API is deprecated, hence the suppression. commit() writes at
        // once, before getUser reads.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user",
            """{"data":{"type":"users","id":"7","attributes":{"first_name":"Ada","avatar":{"medium_url":"https://img.example/ada.png"}}}}""").commit()
        val user = User.getUser()!!
        assertEquals("Ada", user.firstName)
        assertEquals("https://img.example/ada.png", user.avatar!!.mediumUrl)
    }
}
