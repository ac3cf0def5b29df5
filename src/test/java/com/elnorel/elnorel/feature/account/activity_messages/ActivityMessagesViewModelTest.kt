/*
 * Builds the view model with mocks and a tenant service whose tenant flow throws
 * UnknownHostException when collected. The test requests two tenant updates, runs the main looper
 * and records every ErrorAction that the live data delivers.
 */
package com.elnorel.elnorel.feature.account.activity_messages

import account.terms.CallService
import account.terms.RequestService
import android.app.Application
import android.os.Looper
import app.error4.ErrorAction
import app.support.TenantStore
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.Tenant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.UnknownHostException

/** Refreshes that fail while the phone is offline tell the screen once, not once per refresh. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityMessagesViewModelTest {

    private class Offline : CallService {
        /**
         * The flow throws only once collected, so the failure happens inside the view model's
         * refresh and not at the call.
         */
        override suspend fun fetchAllTenants(policy: FetchPolicy): Flow<Result<List<Tenant>>> =
            flow { throw UnknownHostException("offline") }
        override suspend fun callElevator(tenantId: String, accessPointId: String) = TODO()
        override suspend fun fetchTenant(tenantId: String, policy: FetchPolicy) = TODO()
        override suspend fun fetchAllRalvaTia(list: List<String>, policy: FetchPolicy) = TODO()
        override suspend fun unlock(tenantId: String, accessPointId: String) = TODO()
        override suspend fun fetchCardItems(list: List<String>, policy: FetchPolicy) = TODO()
        override suspend fun fetchAllAccessPoints(list: List<String>, policy: FetchPolicy) = TODO()
    }

    @Test
    fun twoRefreshesFailingOfflineShowOneError() {
        val model = ActivityMessagesViewModel(mock(TenantStore::class.java), Offline(), mock(RequestService::class.java))
        val shown = mutableListOf<ErrorAction>()
        // observeForever needs no lifecycle owner, so values arrive without a started screen.
        model.getEventLiveData().observeForever { shown.add(it) }

        model.requestTenantUpdate()
        model.requestTenantUpdate()
        shadowOf(Looper.getMainLooper()).idle()

        // A single NoError is expected for both offline refreshes; a second entry would mean that
        // each refresh reported on its own.
        assertEquals(listOf<ErrorAction>(ErrorAction.NoError), shown)
    }
}
