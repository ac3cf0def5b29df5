/*
 * Builds the roles data source on an Apollo client whose only interceptor throws IOException, so
 * every query fails without network use. It checks that getRoles then emits exactly one failed
 * Result and completes. The dispatcher provider and the door-log repository come from the app's
 * Koin graph, which is stopped after the test.
 */
package com.elnorel.elnorel.data.data_source

import app.logging2.DispatcherProvider
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import java.io.IOException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import network2.DoorLogRepository
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRoleDataSourceImplTest {

    @After
    fun stopApp() = stopKoin()

    /** The roles query can't reach the server: the collector gets a failure instead of nothing. */
    @Test
    fun aFailedRolesQueryIsEmittedAsAFailure() = runBlocking {
        val koin = GlobalContext.get()
        // Throwing in the interceptor fails the call without opening a connection, so the server
        // url is never contacted.
        val unreachable = OkHttpClient.Builder().addInterceptor { throw IOException("unreachable") }.build()
        val apollo = ApolloClient.Builder().serverUrl("https://unused.example/graphql").okHttpClient(unreachable).build()
        val source = UserRoleDataSourceImpl(GraphQLApolloClient(apollo, koin.get<DispatcherProvider>(), koin.get<DoorLogRepository>()))

        val results = source.getRoles().toList()

        assertTrue(results.single().isFailure)
    }
}
