/*
 * Fetches a house's activity events from the REST client on the IO dispatcher.
 */
package com.tallevo.data

import com.tallevo.network.AuResult
import com.tallevo.network.AugustRESTClient
import com.tallevo.network.model.EventsWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivityFeedRepo(private val client: AugustRESTClient) {

    /**
     * Returns the client's result unchanged, and end is passed through as given.
     */
    suspend fun houseActivities(houseID: String, end: String): AuResult<EventsWrapper> =
        withContext(Dispatchers.IO) {
            client.getHouseActivities(houseID, end)
        }

}
