/*
 * Declares the suspend data operations that a concrete repository must supply for users, locks,
 * houses and house activity events.
 */
package com.tallevo.data

import com.tallevo.model.Event
import com.tallevo.model.House
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.network.AuResult

abstract class DataRepo {

    abstract suspend fun currentUser(): User
    abstract suspend fun user(id: String): User
    abstract suspend fun locks(): List<Lock>
    /**
     * Only the single-lock lookup is wrapped in AuResult, while the other lookups return model
     * objects directly.
     */
    abstract suspend fun lock(id: String): AuResult<Lock>
    abstract suspend fun houses(): List<House>
    abstract suspend fun house(id: String): House
    abstract suspend fun houseActivities(houseID: String): List<Event>


}
