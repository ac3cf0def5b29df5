/*
 * Runs RequestListViewModel over an in-memory SupportRepository whose request list the test edits
 * between loads. The model is expected to load on construction: after one drain of the main
 * looper, the state must have left loading and hold the single stored request. After a request is
 * inserted and fetchRequests is called, a second drain must show both requests.
 */
package com.elnorel.elnorel.feature.account.support.screens.request_list

import account.terms.SupportRepository
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import support.SupportQuestion
import support.SupportRequest
import java.util.Date

/** The support request list: it lists the user's requests, and a fetch shows new ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestListViewModelTest {

    private val requests = mutableListOf(SupportRequest(message = "The door sticks", date = Date(1_000)))

    private val repository = object : SupportRepository {
        override suspend fun getSupportQuestions(): Result<List<SupportQuestion>> = Result.success(emptyList())
        override suspend fun saveSupportRequest(message: String) = Unit
        // toList hands out a copy, so the later add cannot reach a list the model already holds;
        // the count of 2 can only come from the refetch.
        override suspend fun getUserRequestList(): List<SupportRequest> = requests.toList()
    }

    @Test
    fun theListLoadsTheUsersRequestsAndAFetchShowsANewOne() {
        val model = RequestListViewModel(repository)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(model.state.value.isLoading)
        assertEquals(listOf("The door sticks"), model.state.value.requests.map { (it as SupportRequest).message })

        // Inserted at index 0, so it is the newest entry by position and by date (2_000 versus
        // 1_000).
        requests.add(0, SupportRequest(message = "No hot water", date = Date(2_000)))
        model.fetchRequests()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, model.state.value.requests.size)
    }
}
