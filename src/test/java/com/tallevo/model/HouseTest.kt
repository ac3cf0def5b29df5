/*
 * Checks that House.fromData reads users keyed by id from JSON. Each picture comes from
 * imageInfo.original.url and is left null when imageInfo is empty.
 */
package com.tallevo.model

import com.google.gson.JsonParser
import com.tallevo.model.data.HouseData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HouseTest {

    @Test
    fun aHouseIsReadWithAUserWhoHasNoPicture() {
        val users = JsonParser.parseString(
            """
            {"u1":{"UserType":"superuser","FirstName":"Ann","LastName":"Lee",
                   "imageInfo":{"original":{"url":"https://images.lock.example/u1.jpg"}}},
             "u2":{"UserType":"user","FirstName":"Bo","LastName":"Ng","imageInfo":{}}}
            """.trimIndent()
        ).asJsonObject

        val house = House.fromData(HouseData("H1", "Home", null, null, users))

        val houseUsers = house.users!!
        // Users keep the order of their keys in the JSON object.
        assertEquals(listOf("u1", "u2"), houseUsers.map { it.id })
        assertEquals("https://images.lock.example/u1.jpg", houseUsers[0].userPicture.toString())
        // An empty imageInfo gives no picture rather than an error.
        assertNull(houseUsers[1].userPicture)
    }
}
